package com.obtadex.ballsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        BillingClient.nextPurchasePaid = false;
        BillingClient.purchaseHistory.clear();
    }

    private static ActivityController<MainActivity> start() {
        Launcher.phone();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static void send(MainActivity activity, String message) {
        Launcher.callNative(activity, "sendToNative", message);
    }

    private static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    // 1: the start
    @Test
    public void startLoadsTheGameAndItsAdsAndBillingThenFadesTheSplash() {
        MainActivity activity = start().get();

        assertTrue(log("EgretNativeAndroid").containsAll(List.of(
                "load game: https://res.game-host.example/ball/index.html?qudao=7&lang="
                        + Locale.getDefault().getLanguage() + "&isshowads=true",
                "external interface set: sendToNative", "external interface set: @onState",
                "external interface set: @onError", "external interface set: @onJSError")));
        assertTrue(log("RewardedAd").contains("loaded: " + GlobalData.rewardedVideoId));
        assertTrue(log("InterstitialAd").contains("loaded: " + GlobalData.interstitialAdId));
        assertTrue(log("MainActivity").contains(
                "querySkuDetailsAsync=mSkuDetails.toString==SkuDetails: {productId: remove_ads, type: inapp}"));
        assertTrue(activity.findViewById(R.id.ad_view_container) != null);

        ImageView splash = ReflectionHelpers.getField(activity, "image");
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void startWithoutOpenGlEs2ShowsTheToastAndStops() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("resume"), log("EgretNativeAndroid"));
        assertNull(activity.findViewById(R.id.ad_view_container));
    }

    // 11: engine events
    @Test
    public void engineEventsAreLogged() {
        MainActivity activity = start().get();

        Launcher.callNative(activity, "@onState", "{\"state\":\"running\"}");
        Launcher.callNative(activity, "@onError", "{\"error\":\"load\"}");
        Launcher.callNative(activity, "@onJSError", "{\"error\":\"js\"}");

        assertTrue(log("MainActivity").containsAll(List.of("Get @onState: {\"state\":\"running\"}",
                "Get @onError: {\"error\":\"load\"}", "Get @onJSError: {\"error\":\"js\"}")));
    }

    // 12: life cycle
    @Test
    public void lifeCycleReachesTheEngineBannerAndTracker() {
        ActivityController<MainActivity> controller = start();
        send(controller.get(), "{\"cmd\":\"showBanner\"}");
        ShadowLog.clear();

        controller.pause().stop();
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.restart().resume();
        controller.pause().stop().destroy();

        assertEquals(List.of("pause", "exitGame", "resume", "pause"), log("EgretNativeAndroid"));
        assertEquals(List.of("pause", "resume", "pause", "destroy"), log("AdView"));
        assertEquals(List.of("onStop", "onResume", "onStop"), log("TyrantdbGameTracker"));
    }
}
