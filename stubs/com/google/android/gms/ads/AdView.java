// Stand-in for Google Mobile Ads, which is not served: no ads are fetched or shown.
// The banner is a plain View that logs what it is asked to do.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private static final String TAG = "AdView";
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Nothing is fetched or drawn, unlike the SDK banner.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "banner loaded: " + adUnitId + " " + adSize);
    }

    public void pause() {
        Log.i(TAG, "pause");
    }

    public void resume() {
        Log.i(TAG, "resume");
    }

    public void destroy() {
        Log.i(TAG, "destroy");
    }
}
