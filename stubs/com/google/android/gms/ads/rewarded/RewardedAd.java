// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
// A load succeeds at once; show() opens the ad, earns the reward, then closes it.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private static final String TAG = "RewardedAd";
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        Log.i(TAG, "loaded: " + adUnitId);
        callback.onRewardedAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        loaded = false;
        Log.i(TAG, "shown: " + adUnitId);
        callback.onRewardedAdOpened();
        // The reward is always granted, unlike the SDK, which grants it only when earned.
        callback.onUserEarnedReward(new RewardItem() {
        });
        callback.onRewardedAdClosed();
    }
}
