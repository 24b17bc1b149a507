package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 1.x: what the store tells of a product. The stand-in store has no
 * catalogue text, so a product's description is its id.
 */
public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return sku;
    }
}
