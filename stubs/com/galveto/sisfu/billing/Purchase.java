/*
 * Billing stand-in: replaces the purchase record of the app store's in-app billing helper. There
 * is no store here; see IabHelper.
 */
package com.galveto.sisfu.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the purchase data JSON the store hands back (its signature is checked
 * by the app's server, not here).
 */
public class Purchase {

    private final String itemType;
    private final String sku;
    private final String developerPayload;
    private final String originalJson;

    /**
     * Unlike the real record, this takes no signature and keeps only the sku and payload of the
     * JSON.
     */
    public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.sku = o.getString("productId");
        this.developerPayload = o.optString("developerPayload");
        this.originalJson = jsonPurchaseInfo;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
