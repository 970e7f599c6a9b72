// Stand-in for the Play Billing library, which is not served: a store whose purchases are unpaid.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    private BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Built from the code here and empty for OK, whereas Play Billing returns the service's text.
     */
    public String getDebugMessage() {
        return responseCode == BillingClient.BillingResponseCode.OK ? "" : "response code " + responseCode;
    }

    public static class Builder {
        private int responseCode;

        public Builder setResponseCode(int responseCode) {
            this.responseCode = responseCode;
            return this;
        }

        public BillingResult build() {
            return new BillingResult(responseCode);
        }
    }
}
