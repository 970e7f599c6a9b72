// Stand-in for the TyrantDB analytics tracker, which is not served: it only logs.
package com.xindong.tyrantdb;

import android.app.Activity;
import android.util.Log;

public class TyrantdbGameTracker {
    private static final String TAG = "TyrantdbGameTracker";

    public static void init(Activity activity, String appId, String channel, String version, boolean debug) {
        Log.i(TAG, "init " + appId + " " + channel + " " + version);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }
}
