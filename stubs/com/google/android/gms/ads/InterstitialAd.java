// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
// A load succeeds at once; show() opens the ad, then closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private static final String TAG = "InterstitialAd";
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        Log.i(TAG, "loaded: " + adUnitId);
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Listeners run inside this call, unlike the SDK, which calls them later.
     */
    public void show() {
        loaded = false;
        Log.i(TAG, "shown: " + adUnitId);
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
