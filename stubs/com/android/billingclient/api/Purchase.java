// Stand-in for the Play Billing library, which is not served: a store whose purchases are unpaid.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        public PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String orderId;
    private final String sku;
    private final int purchaseState;
    private final String purchaseToken;

    /**
     * Built from four plain values here, whereas the real Purchase is built from the purchase's
     * JSON and signature.
     */
    public Purchase(String orderId, String sku, int purchaseState, String purchaseToken) {
        this.orderId = orderId;
        this.sku = sku;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
