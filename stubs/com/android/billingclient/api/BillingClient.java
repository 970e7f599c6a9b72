// Stand-in for the Play Billing library, which is not served: a store whose purchases are unpaid.
// Every call answers at once. launchBillingFlow() answers USER_CANCELED with no purchases, unless
// a test has set nextPurchasePaid: then that one purchase is PURCHASED and enters purchaseHistory.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static boolean nextPurchasePaid = false;
    public static final List<PurchaseHistoryRecord> purchaseHistory = new ArrayList<>();

    public static class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /**
     * Reports setup as OK at once on the calling thread, while Play Billing connects to its
     * service asynchronously.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(new SkuDetails(sku, params.type));
        }
        detailsListener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    /**
     * Play Billing shows the purchase screen and reports later, but this stub calls the listener
     * at once: with USER_CANCELED and null purchases, or with one PURCHASED purchase when
     * nextPurchasePaid was set.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!nextPurchasePaid) {
            listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            nextPurchasePaid = false;
            String sku = params.skuDetails.getSku();
            String token = "token-" + (purchaseHistory.size() + 1) + "-" + sku;
            purchaseHistory.add(new PurchaseHistoryRecord(sku));
            Purchase purchase = new Purchase("order-" + token, sku, Purchase.PurchaseState.PURCHASED, token);
            listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consumeListener.onConsumeResponse(result(BillingResponseCode.OK), params.purchaseToken);
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener historyListener) {
        historyListener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), new ArrayList<>(purchaseHistory));
    }
}
