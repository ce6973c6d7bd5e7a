package com.selvoro.billing.googleplaystore;

/** Stand-in for a billing purchase record: SKU, type and state (0 = purchased). */
public class Purchase {
    private final String sku;
    private final String itemType;
    private final int purchaseState;

    public Purchase(String sku, String itemType, int purchaseState) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
