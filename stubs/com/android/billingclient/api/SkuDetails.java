// Stand-in for the Play Billing library, which is not served: a store whose purchases are unpaid.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "SkuDetails: {productId: " + sku + ", type: " + type + "}";
    }
}
