// Stand-in for the Play Billing library, which is not served: a store whose purchases are unpaid.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
