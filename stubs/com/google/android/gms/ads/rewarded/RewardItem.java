// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
package com.google.android.gms.ads.rewarded;

/**
 * Has no methods, unlike the SDK's getAmount() and getType().
 */
public interface RewardItem {
}
