/*
 * Ad settings shared by the whole process, held in mutable static fields: code ids with getters
 * and setters, plus switches and counters read by AdManager, AdSdkInitializer and the ad base
 * classes.
 */
package com.pritano.cleaning.phone.ads;

public class AdConfig {

    /**
     * Read by AdSdkInitializer when the SDK is first set up, so setAppId only takes effect if it
     * is called before AdSdkInitializer.init.
     */
    private static String CSJ_APP_ID = "YOUR_CSJ_APP_ID";
    private static String CSJ_SLOT_ID = "YOUR_INTERSTITIAL_CODE_ID";
    private static String CSJ_FULL_SLOT_ID = "YOUR_SPLASH_CODE_ID";
    private static String FULL_SCREEN_AD_CODE_ID = "YOUR_FULL_SCREEN_CODE_ID";
    private static String BANNER_AD_CODE_ID = "YOUR_BANNER_CODE_ID";

     // 是否开启广告（true=开启, false=关闭）
    public static boolean adsEnabled = true;
    // 审核模式
    public static boolean reviewMode = false;
    public static int frequencyCap = 8;
    public static int frequencyCount = 0;
    public static int downloadType = 0;
    //插屏广告的展现频次
    public static int fullScreenFrequency = 8;
    //插屏广告展示的次数，会+1
    public static int fullScreenCount = 0;

    public static String getAppId() {
        return CSJ_APP_ID;
    }

    public static String getBannerCodeId() {
        return BANNER_AD_CODE_ID;
    }

    public static String getFullScreenCodeId() {
        return FULL_SCREEN_AD_CODE_ID;
    }

    public static String getSplashCodeId() {
        return CSJ_FULL_SLOT_ID;
    }

    public static String getInterstitialCodeId() {
        return CSJ_SLOT_ID;
    }

    public static void setAppId(String id) {
        CSJ_APP_ID = id;
    }

    public static void setBannerCodeId(String id) {
        BANNER_AD_CODE_ID = id;
    }
    public static void setInterstitialCodeId(String id) {
        CSJ_SLOT_ID = id;
    }

    public static void setFullScreenCodeId(String id) {
        FULL_SCREEN_AD_CODE_ID = id;
    }
    public static void setSplashCodeId(String id) {
        CSJ_FULL_SLOT_ID = id;
    }
}
