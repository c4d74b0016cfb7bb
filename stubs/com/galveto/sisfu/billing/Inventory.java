/*
 * Billing stand-in: replaces the inventory of the app store's in-app billing helper. There is no
 * store here; see IabHelper.
 */
package com.galveto.sisfu.billing;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases the user owns at the time of the query.
 */
public class Inventory {

    private final List<Purchase> purchases;

    Inventory(List<Purchase> purchases) {
        this.purchases = new ArrayList<>(purchases);
    }

    public List<String> getAllOwnedSkus(String itemType) {
        List<String> skus = new ArrayList<>();
        for (Purchase p : purchases) {
            if (p.getItemType().equals(itemType)) skus.add(p.getSku());
        }
        return skus;
    }

    /** A new list on each call; callers may remove from it. */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }
}
