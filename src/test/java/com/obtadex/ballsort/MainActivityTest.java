/*
 * Drives MainActivity under Robolectric through the same bridge the game uses. Most tests start
 * the activity on the phone that Launcher.phone() sets up, send JSON commands to the sendToNative
 * interface, then check what the app logs, starts, shows or stores. Replies to the game are read
 * from EgretNativeAndroid log lines, and ad outcomes from lines tagged InterstitialAd, RewardedAd
 * and AdView. Purchases are steered through static fields of BillingClient, so they are reset
 * before every test. The isRemoveAds preference lasts for a whole test, which lets the paid test
 * start a second activity and check it.
 */
package com.obtadex.ballsort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.obtadex.ballsort.util.SharedPreferencesUtils;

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

    /**
     * BillingClient keeps nextPurchasePaid and purchaseHistory in static fields, which outlive a
     * test; resetting them keeps one test's paid purchase or history entry from changing the next.
     */
    @Before
    public void setUp() {
        BillingClient.nextPurchasePaid = false;
        BillingClient.purchaseHistory.clear();
    }

    /**
     * Launcher.phone() must run before the build: it makes the device report OpenGL ES 2.0 and
     * installs the store app. Without it the activity stops at the toast, as the no-OpenGL test
     * checks. setup() takes the activity through resume and makes it visible.
     */
    private static ActivityController<MainActivity> start() {
        Launcher.phone();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Goes through the engine's callNative, the path the game takes; Launcher.callNative then
     * idles the main looper, so work posted to the handler has run before the test checks.
     */
    private static void send(MainActivity activity, String message) {
        Launcher.callNative(activity, "sendToNative", message);
    }

    /**
     * Only the exact string true counts; an absent key reads as the empty default, which means the
     * ads are not removed.
     */
    private static boolean adsRemoved() {
        return "true".equals(SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "isRemoveAds", ""));
    }

    /**
     * Picks the replies to the game out of the engine log, in order, and cuts off the 18-character
     * prefix; for example, to game sendToJS: {"cmd":"awardVideoOver"} yields
     * {"cmd":"awardVideoOver"}.
     */
    private static List<String> toGame() {
        List<String> messages = new ArrayList<>();
        for (String message : log("EgretNativeAndroid")) {
            if (message.startsWith("to game sendToJS: ")) {
                messages.add(message.substring(18));
            }
        }
        return messages;
    }

    /**
     * Message texts logged under the tag since the test began or since the last ShadowLog.clear(),
     * oldest first.
     */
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

        // The load line carries the query the game reads. The language comes from the default
        // locale, and isshowads is true because no purchase is stored yet. Four interfaces are
        // registered with the engine.
        assertTrue(log("EgretNativeAndroid").containsAll(List.of(
                "load game: https://res.game-host.example/ball/index.html?qudao=7&lang="
                        + Locale.getDefault().getLanguage() + "&isshowads=true",
                "external interface set: sendToNative", "external interface set: @onState",
                "external interface set: @onError", "external interface set: @onJSError")));
        // Both full-screen ads are loaded at start, before any command asks to show one.
        assertTrue(log("RewardedAd").contains("loaded: " + GlobalData.rewardedVideoId));
        assertTrue(log("InterstitialAd").contains("loaded: " + GlobalData.interstitialAdId));
        // This line is logged once billing has connected and answered the details query for
        // remove_ads.
        assertTrue(log("MainActivity").contains(
                "querySkuDetailsAsync=mSkuDetails.toString==SkuDetails: {productId: remove_ads, type: inapp}"));
        assertTrue(activity.findViewById(R.id.ad_view_container) != null);

        // The splash view is read from the private field image. It is visible right after start
        // and gone after 3 seconds of main looper time, so the fade and its end action have run
        // within that time.
        ImageView splash = ReflectionHelpers.getField(activity, "image");
        assertEquals(View.VISIBLE, splash.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void startWithoutOpenGlEs2ShowsTheToastAndStops() {
        // Launcher.phone() is not called here, so the device reports no OpenGL ES 2.0; Robolectric
        // resets the application between tests, so nothing set by another test carries over.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("This device does not support OpenGL ES 2.0.", ShadowToast.getTextOfLatestToast());
        // The engine sees only resume, with no game load and no interfaces, and the ad container
        // is not in the view hierarchy.
        assertEquals(List.of("resume"), log("EgretNativeAndroid"));
        assertNull(activity.findViewById(R.id.ad_view_container));
    }

    // 11: engine events
    @Test
    public void engineEventsAreLogged() {
        MainActivity activity = start().get();

        // These are the engine's own event interfaces, registered at start; each message is logged
        // with Get and the interface name in front.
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
        // A banner is shown first so that an AdView exists to receive the life cycle calls, and
        // the log is cleared so that only the calls below are counted.
        send(controller.get(), "{\"cmd\":\"showBanner\"}");
        ShadowLog.clear();

        controller.pause().stop();
        // Back is pressed while the activity is stopped; the engine logs exitGame for it.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.restart().resume();
        controller.pause().stop().destroy();

        // The engine hears pause, exitGame, resume and pause but no destroy. The banner also gets
        // destroy. The tracker logs each stop and the resume, but no pause.
        assertEquals(List.of("pause", "exitGame", "resume", "pause"), log("EgretNativeAndroid"));
        assertEquals(List.of("pause", "resume", "pause", "destroy"), log("AdView"));
        assertEquals(List.of("onStop", "onResume", "onStop"), log("TyrantdbGameTracker"));
    }

    // 2: store page, in the store app or else in a browser
    @Test
    public void showMarketOpensTheStoreApp() {
        MainActivity activity = start().get();
        send(activity, "{\"cmd\":\"showMarket\"}");

        // The intent is aimed at the store app's package, with a market URI that holds the app's
        // package name.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", started.getComponent().getPackageName());
        assertEquals(Uri.parse("market://details?id=com.obtadex.ballsort"), started.getData());
    }

    @Test
    public void showMarketFallsBackToTheBrowserWhereTheStoreActivityIsMissing() {
        MainActivity activity = start().get();
        Application app = RuntimeEnvironment.getApplication();
        // This registers a browser for https VIEW intents. checkActivities(true) makes
        // startActivity throw when no activity resolves an intent. The store app is registered
        // only for MAIN with LAUNCHER, so the market intent does not resolve, and the test expects
        // a VIEW of the web store page instead.
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(app).checkActivities(true);

        send(activity, "{\"cmd\":\"showMarket\"}");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.obtadex.ballsort"), started.getData());

        // no store app at all
        shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
        // With the store app removed as well, the same web page is opened; it is compared with the
        // URI of the first start.
        send(activity, "{\"cmd\":\"showMarket\"}");
        assertEquals(started.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    // 3: share
    @Test
    public void showShareOffersTheStoreLink() {
        MainActivity activity = start().get();
        send(activity, "{\"cmd\":\"showShare\"}");

        // Sharing goes through a chooser whose wrapped intent is a plain-text SEND carrying the
        // web store link, not the market URI.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.obtadex.ballsort",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    // 4: vibration
    @Test
    public void showVibrationVibratesForTheGivenTime() {
        MainActivity activity = start().get();
        // ExternalInterfaceUtil copies time into the handler message, and it is used as the
        // vibration length in milliseconds.
        send(activity, "{\"cmd\":\"showVibration\",\"time\":300}");

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }

    // 5, and the callback's mistakes: no JSON is logged, an unknown cmd does nothing
    @Test
    public void checkAdsSdkAnswersAfterMessagesThatAreNoJsonOrUnknown() {
        MainActivity activity = start().get();
        // Text that is not JSON and an unknown cmd must each be dropped without stopping later
        // messages; only checkAdsSdk replies, and no activity is started.
        send(activity, "not json");
        send(activity, "{\"cmd\":\"unknown\"}");
        send(activity, "{\"cmd\":\"checkAdsSdk\"}");

        // isshowads is true because nothing has removed the ads.
        assertEquals(List.of("{\"cmd\":\"checkAdsSdk\",\"isshowads\":true}"), toGame());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // 6: interstitial
    @Test
    public void showVideoShowsTheInterstitialAndLoadsTheNext() {
        MainActivity activity = start().get();
        send(activity, "{\"cmd\":\"showVideo\"}");

        String id = GlobalData.interstitialAdId;
        // The interstitial is loaded at start, shown on the command, then loaded again so that the
        // next showVideo has one ready.
        assertEquals(List.of("loaded: " + id, "shown: " + id, "loaded: " + id), log("InterstitialAd"));
    }

    // 7: banner
    @Test
    public void showBannerAddsOneAdaptiveBannerAndHideBannerEmptiesTheContainer() {
        MainActivity activity = start().get();
        send(activity, "{\"cmd\":\"showBanner\"}");
        // Sent twice to check that a second show neither adds a view nor loads again.
        send(activity, "{\"cmd\":\"showBanner\"}");

        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertEquals(1, container.getChildCount());
        // The banner is sized from the screen width in dp, widthPixels divided by density and cut
        // to int. For example, 720 px at density 2.0 gives 360, which the AdSize used here logs as
        // 360x50, since 360/8 = 45 is raised to the 50 minimum.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        List<String> banners = log("AdView");
        assertEquals(1, banners.size());
        assertTrue(banners.get(0).startsWith("banner loaded: " + GlobalData.bannerId + " "
                + (int) (metrics.widthPixels / metrics.density) + "x"));

        // Hiding removes the banner view from the container.
        send(activity, "{\"cmd\":\"hideBanner\"}");
        assertEquals(0, container.getChildCount());

        // shown again: the same banner, not loaded anew
        send(activity, "{\"cmd\":\"showBanner\"}");
        assertEquals(1, container.getChildCount());
        assertEquals(1, log("AdView").size());
    }

    // 8: rewarded video
    @Test
    public void showAwardVideoRewardsTheGameAndLoadsTheNext() {
        MainActivity activity = start().get();
        send(activity, "{\"cmd\":\"showAwardVideo\"}");

        String id = GlobalData.rewardedVideoId;
        assertEquals(List.of("loaded: " + id, "shown: " + id, "loaded: " + id), log("RewardedAd"));
        assertEquals(List.of("{\"cmd\":\"awardVideoOver\"}"), toGame());
    }

    // 9: remove ads, unpaid by default
    @Test
    public void payNoAdsUnpaidChangesNothing() {
        MainActivity activity = start().get();
        send(activity, "{\"cmd\":\"payNoAds\"}");

        // By default BillingClient answers the purchase with USER_CANCELED; the activity logs the
        // code, sends nothing to the game and stores nothing.
        assertTrue(log("MainActivity").contains("onPurchasesUpdated=getResponseCode==" + BillingClient.BillingResponseCode.USER_CANCELED));
        assertTrue(toGame().isEmpty());
        assertFalse(adsRemoved());
    }

    @Test
    public void payNoAdsPaidRemovesTheAdsNowAndAtTheNextStart() {
        MainActivity activity = start().get();
        // A banner is up first, so the test can see the purchase empty the container.
        send(activity, "{\"cmd\":\"showBanner\"}");
        // Makes the next launchBillingFlow report one PURCHASED remove_ads purchase and record it
        // in the history.
        BillingClient.nextPurchasePaid = true;
        send(activity, "{\"cmd\":\"payNoAds\"}");

        // The purchase is consumed and the ads are removed: the preference is stored, the banner
        // is gone, and setAdsState is sent once to the game.
        assertTrue(log("MainActivity").contains("onConsumeResponse=BillingClient.BillingResponseCode.OK=="));
        assertTrue(adsRemoved());
        assertEquals(0, ((FrameLayout) activity.findViewById(R.id.ad_view_container)).getChildCount());
        assertEquals(List.of("{\"cmd\":\"setAdsState\"}"), toGame());

        // The log is cleared and a second activity is started in the same application, so its
        // first engine line is the game load, and it reads the stored isRemoveAds.
        ShadowLog.clear();
        MainActivity next = start().get();
        send(next, "{\"cmd\":\"showBanner\"}");
        send(next, "{\"cmd\":\"showVideo\"}");
        send(next, "{\"cmd\":\"checkAdsSdk\"}");
        // With ads removed, the load URL says isshowads=false, showBanner loads nothing, showVideo
        // shows no interstitial and checkAdsSdk answers false.
        assertTrue(log("EgretNativeAndroid").get(0).endsWith("&isshowads=false"));
        assertTrue(log("AdView").isEmpty());
        assertFalse(log("InterstitialAd").contains("shown: " + GlobalData.interstitialAdId));
        assertEquals(List.of("{\"cmd\":\"checkAdsSdk\",\"isshowads\":false}"), toGame());
    }

    // 10: restore, from the purchase history or a list of purchases
    @Test
    public void restoreNoAdsFindsRemoveAdsInThePurchaseHistoryOnly() {
        MainActivity activity = start().get();
        // With an empty purchase history, restore finds nothing: no message is sent and no flag is
        // stored.
        send(activity, "{\"cmd\":\"restoreNoAds\"}");
        assertTrue(toGame().isEmpty());
        assertFalse(adsRemoved());

        // The paid purchase sends setAdsState and also enters the history, so the restore after it
        // finds remove_ads and sends setAdsState a second time.
        BillingClient.nextPurchasePaid = true;
        send(activity, "{\"cmd\":\"payNoAds\"}");
        send(activity, "{\"cmd\":\"restoreNoAds\"}");
        assertEquals(List.of("{\"cmd\":\"setAdsState\"}", "{\"cmd\":\"setAdsState\"}"), toGame());
    }

    @Test
    public void onPurchasesUpdatedRemovesAdsForAPurchasedRemoveAdsOnly() {
        MainActivity activity = start().get();
        // The listener is called directly, without launchBillingFlow, to test how it filters by
        // purchase state.
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();

        // A PENDING remove_ads purchase must not remove the ads.
        activity.onPurchasesUpdated(ok, List.of(new Purchase("o1", "remove_ads", Purchase.PurchaseState.PENDING, "t1")));
        assertFalse(adsRemoved());

        // A PURCHASED one stores the flag and sends setAdsState; toGame() holding one entry shows
        // that the pending one sent nothing.
        activity.onPurchasesUpdated(ok, List.of(new Purchase("o2", "remove_ads", Purchase.PurchaseState.PURCHASED, "t2")));
        assertTrue(adsRemoved());
        assertEquals(List.of("{\"cmd\":\"setAdsState\"}"), toGame());
    }
}
