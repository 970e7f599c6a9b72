// Stand-in for the Play Billing library, which is not served: a store whose purchases are unpaid.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String sku;

    PurchaseHistoryRecord(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
