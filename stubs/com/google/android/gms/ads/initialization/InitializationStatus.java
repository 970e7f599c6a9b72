// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
package com.google.android.gms.ads.initialization;

/**
 * Has no methods, unlike the SDK's getAdapterStatusMap().
 */
public interface InitializationStatus {
}
