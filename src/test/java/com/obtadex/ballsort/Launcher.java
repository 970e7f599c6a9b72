package com.obtadex.ballsort;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.ViewGroup;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

/**
 * The start (README): MainActivity on Robolectric, which is its Android here. It does the host's
 * part: a phone with OpenGL ES 2.0 and the store app; then it plays the game, one JSON message a
 * line from standard input, handed to the interface "sendToNative", and prints what the app starts
 * and the views in the banner container.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** The phone: OpenGL ES 2.0 and the store app installed. Tests use it too. */
    static Application phone() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        // 0x20000 means OpenGL ES 2.0: the major version sits in the upper 16 bits.
        info.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        // The launcher filter lets package manager queries for a launchable activity of this
        // package match it.
        ComponentName store = new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        return app;
    }

    /** The game's side: a message to the interface that MainActivity registered under that name. */
    static void callNative(MainActivity activity, String name, String message) {
        // Read by field name, so renaming the field in MainActivity breaks this only at run time.
        EgretNativeAndroid engine = ReflectionHelpers.getField(activity, "nativeAndroid");
        engine.callNative(name, message);
        // Idling runs what the handler was sent, so the message's effects are visible when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() throws Exception {
        // Sends the app's own log lines to standard output alongside the printed results.
        ShadowLog.stream = System.out;
        Application app = phone();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds lets the splash fade finish before any input is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        ViewGroup banners = activity.findViewById(R.id.ad_view_container);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Reading stops at end of input; each line is handed over as one message.
        for (String line; (line = in.readLine()) != null; ) {
            System.out.println("game -> sendToNative: " + line);
            callNative(activity, "sendToNative", line);
            // Drains every activity this message started, so none are reported again for the next
            // line.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Only a chooser carries EXTRA_INTENT; other starts print without the inner part.
                Intent chosen = started.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("started activity: " + started.getAction() + " " + started.getData()
                        + (chosen == null ? "" : " of " + chosen.getAction() + " " + chosen.getStringExtra(Intent.EXTRA_TEXT)));
            }
            System.out.println("banner views: " + banners.getChildCount());
            // Idling for the vibration's length lets it end, so the next line does not report it
            // again.
            if (vibrator.isVibrating()) {
                System.out.println("vibrating: " + vibrator.getMilliseconds() + " ms");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(vibrator.getMilliseconds()));
            }
        }
    }
}
