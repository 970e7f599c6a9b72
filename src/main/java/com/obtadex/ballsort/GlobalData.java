/*
 * Holds the app's package name and its three ad unit IDs, for interstitial, banner and rewarded
 * video, as shared constants.
 */
package com.obtadex.ballsort;

public class GlobalData {
    //应用包名
    public static final String appPackageName = "com.obtadex.ballsort";
    //广告ID
    public static final String interstitialAdId = "YOUR_INTERSTITIAL_AD_ID";
    public static final String bannerId = "YOUR_BANNER_AD_ID";
    public static final String rewardedVideoId = "YOUR_REWARDED_VIDEO_AD_ID";
}
