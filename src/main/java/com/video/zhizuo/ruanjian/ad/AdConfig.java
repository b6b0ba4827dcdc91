/*
 * Static, app-wide ad settings shared by AdManager, AdBaseActivity and AdGateFragment: the SDK app
 * and ad-slot ids with their getters and setters, the adEnabled and isVip switches, downloadType,
 * and counters that limit how often ads appear. All fields are mutable statics, so a change made
 * anywhere applies at once to every later ad call.
 */
package com.video.zhizuo.ruanjian.ad;

public class AdConfig
{


    private static String appId = "YOUR_APP_ID";
    private static String interstitialCodeId = "YOUR_INTERSTITIAL_CODE_ID";
    private static String rewardCodeId = "YOUR_REWARD_CODE_ID";
    private static String fullScreenCodeId = "YOUR_FULL_SCREEN_CODE_ID";
    private static String bannerCodeId = "YOUR_BANNER_CODE_ID";

    public static String getAppId() {
        return appId;
    }

    public static String getInterstitialCodeId() {
        return interstitialCodeId;
    }

    public static String getRewardCodeId() {
        return rewardCodeId;
    }

    public static String getFullScreenCodeId() {
        return fullScreenCodeId;
    }

    public static void setAppId(final String appId) {
        AdConfig.appId = appId;
    }

    public static void setInterstitialCodeId(final String interstitialCodeId) {
        AdConfig.interstitialCodeId = interstitialCodeId;
    }

    public static void setRewardCodeId(final String rewardCodeId) {
        AdConfig.rewardCodeId = rewardCodeId;
    }

    public static void setFullScreenCodeId(final String fullScreenCodeId) {
        AdConfig.fullScreenCodeId = fullScreenCodeId;
    }

    public static String getBannerCodeId() {
        return bannerCodeId;
    }

    public static void setBannerCodeId(final String bannerCodeId) {
        AdConfig.bannerCodeId = bannerCodeId;
    }

    /**
     * When false, AdManager skips interstitial and banner loading and never shows the VIP/ad
     * dialog.
     */
    public static boolean adEnabled = true;


    /**
     * 0 makes showAdOrDismiss skip the interstitial. AdManager passes 0 to the SDK's download type
     * when this is 2 and 1 otherwise.
     */
    public static int downloadType = 0;
    public static boolean isVip = false;

    public static int maxFullScreenCount = 8;
    public static int fullScreenShownCount = 0;

    /**
     * loadInterstitial shows an ad only when interstitialShownCount is 0, then counts the calls
     * that follow until the count reaches maxInterstitialCount + 1 and resets to 0.
     */
    public static int maxInterstitialCount = 8;
    public static int interstitialShownCount = 0;


}
