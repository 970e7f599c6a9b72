// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {
    public void onRewardedAdLoaded() {
    }

    /**
     * Never called by this stub, whose loads cannot fail.
     */
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
    }
}
