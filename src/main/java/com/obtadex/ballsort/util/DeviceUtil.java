/*
 * Vibrates for the given milliseconds through the system vibrator service, which is fetched from
 * the supplied context on each call.
 */
package com.obtadex.ballsort.util;

import android.content.Context;
import android.os.Vibrator;

public class DeviceUtil {
    //手机震动 milliseconds
    public static void vibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
