/*
 * Runs a game on the Egret native runtime inside one activity and connects it to Android services:
 * interstitial, adaptive banner and rewarded ads, a one-item purchase that removes ads, the store
 * page, sharing and vibration. Game scripts send JSON through the "sendToNative" interface. String
 * commands reach the static handler stored in CommonUtil and are dispatched to the methods below,
 * and results go back through callExternalInterface("sendToJS", ...) as JSON with a "cmd" field.
 * The isRemoveAds flag is saved in SharedPreferences, read at startup and embedded in the game
 * URL. Later changes are pushed to the game as messages. onCreate must build the runtime, set its
 * content view and find the ad container before any handler command can use them.
 */
package com.obtadex.ballsort;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.obtadex.ballsort.util.AnimFadeUtil;
import com.obtadex.ballsort.util.CommonUtil;
import com.obtadex.ballsort.util.DeviceUtil;
import com.obtadex.ballsort.util.ExternalInterfaceUtil;
import com.obtadex.ballsort.util.SharedPreferencesUtils;
import com.xindong.tyrantdb.TyrantdbGameTracker;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Used by the billing, external-interface and rewarded-ad logs; the handler and the
     * interstitial and banner code log under the literal tag "TAG" instead.
     */
    private final String TAG = "MainActivity";
    /**
     * Assigned only after the runtime initializes successfully. The handler passes it to
     * googlePay, DeviceUtil.vibrate and ExternalInterfaceUtil.parse, and uses it as the banner's
     * Context.
     */
    private MainActivity context;
    private EgretNativeAndroid nativeAndroid;
    /**
     * Holds the splash overlay's layout params; onCreate declares a local RelativeLayout params of
     * the same name, which shadows this field there.
     */
    private ActionBar.LayoutParams params;
    private ImageView image;
    /**
     * The handler and runnable are kept as fields so gameStartEnd can cancel the pending
     * splash-removal call.
     */
    private Handler imgHandler;
    private Runnable imgRunnable;
    private BillingClient billingClient;
    /**
     * Filled asynchronously once billing setup and the product query both succeed; until then
     * googlePay receives null and the payNoAds command has no effect.
     */
    private SkuDetails mSkuDetails;
    private InterstitialAd mInterstitialAd;
    /**
     * Sent to the game as the lang query parameter of the entry URL.
     */
    private String lan;
    private RewardedAd rewardedAd;

    /**
     * Becomes true only in the MobileAds completion callback; checkAds reports ads as available
     * only after that.
     */
    private boolean adsInitializeOver = false;//广告sdk是否初始化完毕
    /**
     * Gates the interstitial and banner; the rewarded-video path does not check it.
     */
    private boolean isRemoveAds = false;//是否已经完成去除广告支付
    /**
     * After the first banner load this stays true, so later showBanner commands re-attach the same
     * AdView instead of requesting a new ad.
     */
    private boolean isLoadBanner = false;

    /**
     * State 1 makes createAndLoadRewardedAd return at once, so a second load cannot start while
     * one is in flight.
     */
    private int adState = 0;//0=未加载；1=正在加载；2=加载失败；3=加载成功
    /**
     * Counts load attempts since the last successful rewarded load; a success resets it to 0.
     */
    private int adLoadNum = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The tracker, language lookup and saved ad flag are handled before the runtime is built,
        // because the URL passed to initialize needs both lan and isRemoveAds.
        super.onCreate(savedInstanceState);

        //TyrantDB统计初始化
        TyrantdbGameTracker.init(this, "YOUR_TYRANTDB_APP_ID", "Android-BallSort", "1", false);

        //获取系统默认语言
        lan= CommonUtil.getLanguage();
        System.out.println("系统默认语言："+lan);
        //读取广告本地存储数据
        String isRemove=String.valueOf(SharedPreferencesUtils.getParam(this,"isRemoveAds",""));
        if(isRemove.equals("true")){
            isRemoveAds=true;
        }
        Log.d("Main", "isRemoveAds: "+isRemoveAds);

        nativeAndroid = new EgretNativeAndroid(this);

        // On a device without OpenGL ES 2.0 this returns before initialize, so no game view is set
        // and no ads or billing are prepared.
        if (!nativeAndroid.checkGlEsVersion()) {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
            return;
        }

        /**
         * 设置白鹭引擎为调试模式, 如果是true, 那么将会输出相应的log
         * To set the Egret Engine to debug mode, If it is true, the corresponding log will be output
         */
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;

        /**
         * 设置游戏的url, 读取此url作为游戏的入口。
         * To set the url of the game, read this url as the entry to the game
         */
        if (!nativeAndroid.initialize("https://res.game-host.example/ball/index.html?qudao=7&lang="+lan+"&isshowads="+!isRemoveAds)) {
            Toast.makeText(this, "Initialize native failed.", Toast.LENGTH_LONG).show();
            return;
        }
        // Set only on this success path, so handler commands that pass context always see a live
        // activity.
        context = this;

        /**
         * 添加白鹭视图
         * Add white heron view.
         */
        setContentView(nativeAndroid.getRootFrameLayout());

        /**
         * 白鹭引擎 JS -> Native。player.callNative(type, message);
         * Set external interfaces Egret JS -> Native。player.callNative(type, message);
         */
        setExternalInterfaces();

        /**
         * 初始化活动,并接收egret发过来的消息
         */
        CommonUtil.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The command name is read from the message's data under the key "msg"; a name
                // that matches no case falls through the switch and does nothing.
                String type = msg.getData().getString("msg");
                switch (type) {
                    case "showMarket":
                        // 打开google play
                        showMarket(MainActivity.this);
                        break;

                    case "showShare":
                        // 分享
                        share();
                        break;

                    case "restoreNoAds":
                        //恢复去除广告支付
                        restoreNoAds();
                        break;

                    case "payNoAds":
                        //付费去激活
                        googlePay(context, mSkuDetails);
                        break;

                    case "checkAdsSdk":
                        //判断是否开启广告功能
                        checkAds();
                        break;

                    case "showVibration":
                        //设置手机震动时间 milliseconds
                        int time = msg.getData().getInt("time");
                        DeviceUtil.vibrate(context, time);
                        break;

                    case "showVideo":
                        // 展示插页广告
                        Log.d("TAG", "showInterstitial.");
                        showInterstitialAd();
                        break;

                    case "showBanner":
                        // 展示banner广告
                        Log.d("TAG", "showBanner.");
                        loadBanner();
                        break;

                    case "hideBanner":
                        // 隐藏banner广告
                        Log.d("TAG", "hideBanner.");
                        hideBanner();
                        break;

                    case "showAwardVideo":
                        // 展示激励视频广告
                        Log.d("TAG", "showAwardVideo.");
                        // An ad is shown only when one is fully loaded; otherwise a load is
                        // started, and that request grants no reward.
                        if (rewardedAd != null && rewardedAd.isLoaded()) {
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad opened.
                                    Log.d("TAG", "Ad opened.");
                                }

                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed.
                                    Log.d("TAG", "User closed.");
                                    // Returning the state to 0 and loading again leaves a fresh ad
                                    // ready for the next showAwardVideo command.
                                    adState=0;
                                    createAndLoadRewardedAd();
                                }

                                @Override
                                public void onUserEarnedReward(@NonNull RewardItem reward) {
                                    // User earned reward.
                                    Log.d("TAG", "User earned reward.");
                                    // The game is told about the reward only here; closing the ad
                                    // without earning it triggers only the reload in
                                    // onRewardedAdClosed.
                                    awardVideoOver();
                                }

                                @Override
                                public void onRewardedAdFailedToShow(AdError adError) {
                                    // A failed show also resets the state and starts a new load,
                                    // so the next request has a chance to succeed.
                                    adState=0;
                                    createAndLoadRewardedAd();
                                }
                            };
                            rewardedAd.show(MainActivity.this, adCallback);
                        } else {
                            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
                            createAndLoadRewardedAd();
                        }
                        break;

                }
            }
        };

         // Initialize the Google Mobile Ads SDK.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.d("TAG", "MobileAds.initialize over");
                adsInitializeOver=true;
                createAndLoadRewardedAd();
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The inflated layout holds the banner container and is layered over the game view.
        // adContainerView must be looked up here before loadBanner, hideBanner or getAdSize touch
        // it.
        addContentView(getLayoutInflater().inflate(R.layout.activity_main, null), params);
        adContainerView = findViewById(R.id.ad_view_container);

        //提前加载插页广告
        initInterstitialAd();

        //初始化google支付模块
        initGoogleBillingManager();

        //游戏启动
        startGame();
    }

    /**
     * 调用google play打开app市场
     */
    public static void showMarket(Activity activity) {
        try {
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            if (intent == null) {
                throw new ActivityNotFoundException("com.android.vending");
            }
            ComponentName cn = new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity");
            intent.setComponent(cn);
            intent.setData(Uri.parse("market://details?id=" + GlobalData.appPackageName));
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id=" + GlobalData.appPackageName)));
        }
    }

    // 调用系统分享功能
    private void share() {
        // Sends a plain-text share of the store link through the system chooser, so the user picks
        // the target app.
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.obtadex.ballsort");
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    ////////////////////////////广告部分///////////////////////
    private FrameLayout adContainerView;
    /**
     * Created once by the first loadBanner call; the lifecycle methods pause, resume and destroy
     * it when it exists.
     */
    private AdView banner;

    //插页广告场景事件
    private void initInterstitialAd() {
        //声明InterstitialAd（插页式广告）对象
        mInterstitialAd = new InterstitialAd(this);
        //设置广告ID，注意：不同广告样式需要的广告ID不同，如视频广告等
        mInterstitialAd.setAdUnitId(GlobalData.interstitialAdId);
        //加载广告，使用默认的请求方式获取广告，参数需要是一个AdRequest对象
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        //设置广告状态监听器  一般都只是关注 onAdClosed 这个事件（在关闭一个广告场景的时候可以使用这样一个回调接口）
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //广告被加载完成

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                //广告加载过程中发生错误

            }

            @Override
            public void onAdOpened() {
                //广告显示完整时调用

            }

            @Override
            public void onAdClicked() {
                //广告被用户点击时调用

            }

            @Override
            public void onAdLeftApplication() {
                //用户主动离开时调用

            }

            @Override
            //当前的广告场景结束时，可以在这个监听实例中继续加载下 一个广告场景
            public void onAdClosed() {
                // Requesting the next ad as soon as one closes lets the following showVideo
                // command find a loaded ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    //添加启动图
    public void startGame() {
        // The splash covers the screen while the game starts and is faded out after a fixed delay.
        params = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER|Gravity.FILL;
        image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP); // 根据imageview大小调整图片大小
        image.setImageResource(R.drawable.splash);
        addContentView(image, params);
        System.out.println("启动游戏，解决黑屏，顶层显示的图片");
        imgHandler = new Handler();
        imgRunnable = new Runnable() {
            public void run() {
                System.out.println("5秒后执行gameStartEnd(),移除顶层加载图片!");
                gameStartEnd();
            }
        };
        // The delay is 2000 ms, after which the runnable calls gameStartEnd.
        imgHandler.postDelayed(imgRunnable, 2000);
    }

    //移除启动图
    public void gameStartEnd(){
        System.out.println("gameStartEnd!");
        // If gameStartEnd runs before the timer fires, this cancels the pending call so it does
        // not run a second time.
        imgHandler.removeCallbacks(imgRunnable);
        if(image != null) {
            // The fade runs only while the image is still attached to a parent.
            if(image.getParent() != null) {
                System.out.println("fadeOut!");
                AnimFadeUtil.fadeOut(image,500);
            }
        }
    }

    ////////////////////////////google支付部分///////////////////////
    //用户初始化googlePay
    private void initGoogleBillingManager(){
        // The billing library requires enablePendingPurchases before build. The listener consumes
        // the first purchase in the list and grants ad removal only after the consume returns OK;
        // other result codes, such as a cancel, are only logged.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        Log.d(TAG,"onPurchasesUpdated=getResponseCode=="+billingResult.getResponseCode());
                        if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                            ConsumeParams.Builder builder = ConsumeParams.newBuilder();
                            builder.setPurchaseToken(purchases.get(0).getPurchaseToken());
                            billingClient.consumeAsync(builder.build(), new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    Log.d(TAG,"onConsumeResponse=getResponseCode=="+billingResult.getResponseCode());
                                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                        Log.d(TAG,"onConsumeResponse=BillingClient.BillingResponseCode.OK==");
                                        paySuccess();
                                    }else {
                                        Log.d(TAG,"onConsumeResponse=getDebugMessage=="+billingResult.getDebugMessage());
                                    }
                                }
                            });
                        }else {
                            Log.d(TAG,"onPurchasesUpdated=getDebugMessage=="+billingResult.getDebugMessage());
                        }
                    }
                }).build();
        // The connection starts as soon as the client is built; the product query happens in its
        // setup callback.
        startConnectionBillingService();
    }

    private void paySuccess(){
        //支付成功
        isRemoveAds=true;
        hideBanner();
        //本地存取标志位
        SharedPreferencesUtils.setParam(getApplication(),"isRemoveAds","true");
        //调用Egret接口，通知更新广告状态
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "setAdsState");
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("sendToJS", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startConnectionBillingService() {
        // After setup returns OK, only the "remove_ads" in-app product is queried; any other setup
        // result is only logged.
        if (billingClient != null ) {
           billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    Log.d(TAG,"onBillingSetupFinished=getResponseCode=="+billingResult.getResponseCode());
                    if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                        List<String> products = new ArrayList<>();
                        products.add("remove_ads");
                        SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
                        builder.setSkusList(products).setType(BillingClient.SkuType.INAPP);

                        billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                Log.d(TAG,"querySkuDetailsAsync=getResponseCode=="+billingResult.getResponseCode()+",skuDetailsList.size="+skuDetailsList.size());
                                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                                    // Only one product id was requested, so the first entry of the
                                    // list is taken as its details.
                                    mSkuDetails = skuDetailsList.get(0);
                                    Log.d(TAG,"querySkuDetailsAsync=mSkuDetails.toString=="+mSkuDetails.toString());
                                }else {
                                    Log.d(TAG,"querySkuDetailsAsync=getDebugMessage=="+billingResult.getDebugMessage());
                                }
                            }
                        });
                    }else {
                        Log.d(TAG,"onBillingSetupFinished=getDebugMessage=="+billingResult.getDebugMessage());
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(TAG,"onBillingServiceDisconnected=");
                    // Try to restart the connection.
                    startConnectionBillingService();
                }
            });
        }
    }

    /**
     * Starts the purchase screen; the outcome arrives later in the PurchasesUpdatedListener set in
     * initGoogleBillingManager.
     */
    private void googlePay(Activity context, SkuDetails skuDetails) {
        if (billingClient!=null && skuDetails !=null) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(context,billingFlowParams);
        }
    }

    /**
     * 查询支付恢复支付的商品
     */
    public void queryPurchases() {
        // Restores the purchase from the in-app purchase history. The first record whose sku is
        // "remove_ads" triggers paySuccess, and the break stops the loop there. A non-OK result or
        // an empty list sends nothing to the game.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                Log.d(TAG, "billingResult.getResponseCode(): "+billingResult.getResponseCode());
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    Log.d(TAG, "purchasesList.size(): "+purchasesList.size());
                    if(purchasesList.size()>0){
                        for (PurchaseHistoryRecord purchase : purchasesList) {
                            //查询商品
                            Log.d(TAG,"purchase.getSku()："+purchase.getSku());
                            //查询商品状态
                            if(purchase.getSku().equals("remove_ads")){
                                Log.d(TAG,"移除广告支付恢复成功");
                                paySuccess();
                                break;
                            }
                        }
                    }

                }
            }
        });
    }

    /**
     * 处理恢复的商品
     */
    private void onQueryPurchasesFinished(Purchase.PurchasesResult result) {
        // Have we been disposed of in the meantime? If so, or bad result code, then quit
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d(TAG, "Query inventory was successful.");

        // Update the UI and purchases inventory with new list of purchases
        onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), result.getPurchasesList());
    }

    /**
     * 处理恢复的商品
     */
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            //查询商品
            Log.d(TAG,"purchase.getOrderId():"+purchase.getOrderId());
            Log.d(TAG,"purchase.getSku():"+purchase.getSku());
            if("remove_ads".equals(purchase.getSku())){
                //查询商品状态
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
                    Log.d(TAG,"支付恢复成功");
                    paySuccess();
                }else {
                    //没有购买
                    Log.d(TAG,"没有购买remove_ads");
                }
            }

            //purchase.getPurchaseState() 1 == Purchase.PurchaseState.PURCHASED
        }
    }

    private void restoreNoAds() {
        //恢复购买
        queryPurchases();
    }

    private void showInterstitialAd() {
        // Once ads are removed, interstitials are never shown, even though one may still be
        // loaded.
        if(isRemoveAds){
            return;
        }
        //显示一个插页式广告（全屏广告）
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Nothing new is requested here; the next load happens only after an ad closes or the
            // activity starts again.
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    //展示banner广告
    private void loadBanner() {
        // On the first call the banner is created, attached and loaded. After hideBanner clears
        // the container, a later call re-adds the same AdView without a new request.
        if(isRemoveAds){
            return;
        }
        if(isLoadBanner){
            if (banner.getParent() == null) {
                adContainerView.addView(banner);
            }
            return;
        }
        Log.d("banner", "loadBanner");
        // Create an ad.
        banner = new AdView(context);
        banner.setAdUnitId(GlobalData.bannerId);
        // Clearing the container first leaves the new banner as its only child.
        adContainerView.removeAllViews();
        adContainerView.addView(banner);

        // Get the ad size.
        AdSize adSize = getAdSize();

        // Set the ad size for the banner.
        banner.setAdSize(adSize);

        // Create an ad request to load the ad into the banner.
        AdRequest adRequest = new AdRequest.Builder().build();

        // Start loading the ad into the banner.
        banner.loadAd(adRequest);
        isLoadBanner = true;
    }
    /**
     * The banner is only detached, not destroyed, and isLoadBanner stays true, so loadBanner can
     * attach it again later.
     */
    private void hideBanner() {
        if (adContainerView!=null) {
            adContainerView.removeAllViews();
        }
    }

    /**
     * Converts the container width from pixels to density-independent units for the adaptive size.
     * For example, 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        // Adaptive banner size for the current orientation at this width.
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    //创建并加载激励视频广告
    private void createAndLoadRewardedAd() {
        // The check-then-set on adState works because every caller runs on the main thread.
        if(adState==1) {
            return;
        }
        adState=1;
        Log.e(TAG, "createAndLoadRewardedAd");
        // A new RewardedAd replaces the field at once, so while it loads, showAwardVideo sees
        // isLoaded as false and starts no second load.
        rewardedAd = new RewardedAd(this,GlobalData.rewardedVideoId);
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                Log.e(TAG, "Ad successfully loaded.");
                adState=3;
                adLoadNum=0;
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                Log.e(TAG, "Ad failed to loaded.");
                // The state is set to 2 before retrying, so the adState==1 guard does not block
                // the retry. Trace: attempts 1 and 2 fail and retry, attempt 3 fails with
                // adLoadNum 3 and stops. Without a success resetting the count, each later call
                // makes a single attempt.
                adState=2;
                //尝试重试加载广告
                if(adLoadNum<3) {
                    createAndLoadRewardedAd();
                }
            }
        };
        // The counter is incremented before the load starts, so the failure callback compares
        // against the number of attempts including this one.
        adLoadNum++;
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    //激励视频广告看完
    private void awardVideoOver(){
        // Sends {"cmd":"awardVideoOver"} to the game, which grants the reward on its side.
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "awardVideoOver");
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("sendToJS", json.toString());
            }
            System.out.println("==================发送sendToJS adPlayOver");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ////////////////////////////来自Egret的消息///////////////////////

    private void setExternalInterfaces() {
        // Runs after initialize and before any game code can call in, so the "sendToNative"
        // callback is in place from the start.
        if (nativeAndroid == null) {
            return;
        }
        /**
         * Egret JS向Native发送消息的时候触发它,一般是由项目中 player.callNative() 触发.
         * EgretJS sends a message to native trigger.
         * */
        nativeAndroid.setExternalInterface("sendToNative", new INativePlayer.INativeInterface(){
            @Override
            public void callback(String message) {
                Log.d(TAG, "收到egret消息！");
                try {
                    // Each message must be a JSON object; text that does not parse is logged and
                    // dropped without reaching ExternalInterfaceUtil.
                    JSONObject json = new JSONObject(message);
                    ExternalInterfaceUtil.parse(json,context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        /**
         * 以下事件为监听游戏的生命周期变化，仅作警告级别的提示，退出无需处理。
         * Game life cycle callback, is just prompted, and exiting does not need to be handled.
         */
        nativeAndroid.setExternalInterface("@onState", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                // The state, error and JS-error channels are only logged and do not change the
                // activity.
                Log.e(TAG, "Get @onState: " + message);
            }
        });

        /**
         * 白鹭引擎内部下载失败, 出现这个消息就代表游戏应该已经无法正常运行.
         * Internal download failed, This message means that the game should not work properly
         * */
        nativeAndroid.setExternalInterface("@onError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onError: " + message);
            }
        });

        /**
         * egretjs的执行JS代码出现未捕获异常, 整项目可以忽略该消息.
         * egretJS executes JS code with an uncaught exception, and the whole project can ignore the message.
         */
        nativeAndroid.setExternalInterface("@onJSError", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                Log.e(TAG, "Get @onJSError: " + message);
            }
        });
        Log.d(TAG, "setExternalInterfaces！");
    }

    private void checkAds() {
        //通知egret广告功能是否开启
        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "checkAdsSdk");
            // isshowads is true only when the ads SDK has finished initializing and ads are not
            // removed; before MobileAds completes it reports false even when nothing was
            // purchased.
            json.put("isshowads", adsInitializeOver && !isRemoveAds);
            if (nativeAndroid != null) {
                nativeAndroid.callExternalInterface("sendToJS", json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // The banner is paused before super.onPause and the game runtime after it; onResume
        // reverses this, resuming the runtime after the banner.
        if(banner !=null) {
            banner.pause();
        }
        super.onPause();
        nativeAndroid.pause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(banner !=null) {
            banner.resume();
        }
        nativeAndroid.resume();
        // The tracker is told about resume and stop so it can follow the session.
        TyrantdbGameTracker.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TyrantdbGameTracker.onStop(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // exitGame is called on Back, and then the default key handling still runs because
            // super's result is returned.
            nativeAndroid.exitGame();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy, and only if it was ever created.
        if (banner != null) {
            banner.destroy();
        }
        super.onDestroy();
    }

}
