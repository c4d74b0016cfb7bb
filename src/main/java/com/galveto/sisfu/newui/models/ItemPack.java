package com.galveto.sisfu.newui.models;

/**
 * One purchasable item of the payment list: the store product id (SKU) and its image.
 */
public class ItemPack {

    private String id;
    private String imageUrl;

    /**
     * Both values are stored as given, without checks.
     */
    public ItemPack(String id, String imageUrl) {
        this.id = id;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
