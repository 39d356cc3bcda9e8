/*
 * Guards the one-time SDK setup and hands out the SDK's ad manager; getAdManager throws until init
 * has been called.
 */
package com.pritano.cleaning.phone.ads;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pritano.cleaning.phone.App;

/**
 * 穿山甲 SDK 初始化。
 */
public class AdSdkInitializer {

    private static boolean initialized = false;

    /**
     * Reads AdConfig.getAppId() when the config is built, so the app id must be set before init.
     */
    private static TTAdConfig buildConfig() {
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAppId())
                // 允许直接下载的网络类型
                .directDownloadNetworkType(4, 1)
                // 使用 TextureView 模式
                .useTextureView(true)
                // 是否允许展示通知栏
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .needClearTaskReset()
                .build();
    }

    /**
     * 初始化穿山甲 SDK（只执行一次），仅内部使用。
     * 外部只需调用 {@link #init(TTAdSdk.InitCallback)}。
     */
    private static void initSdk(TTAdSdk.InitCallback callback) {
        if (!initialized) {
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            // The flag is set as soon as TTAdSdk.init is called, not when its callback reports
            // success, so getAdManager stops throwing straight away. A second init call is
            // ignored, and its callback is never passed on.
            initialized = true;
        }
    }

    /**
     * 返回穿山甲 SDK 的广告管理器单例。
     * 如果初始化未完成，将抛出 RuntimeException。
     */
    public static TTAdManager getAdManager() {
        if (!initialized) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    /**
     * 初始化穿山甲SDK（内部会检查是否已初始化）。
     */
    public static void init(TTAdSdk.InitCallback callback) {
        initSdk(callback);
    }
}
