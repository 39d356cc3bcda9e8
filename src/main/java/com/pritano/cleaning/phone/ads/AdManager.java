/*
 * Singleton that loads and shows ads through the TTAdNative loader: a full-screen video behind a
 * VIP prompt, an interstitial limited by a frequency counter, and a banner. Completion is reported
 * through EventBus: AdCloseEvent when a gated flow ends, and AdDialogCloseEvent when the
 * interstitial is skipped. The Activity given to setActivity is shared state used to show ads and
 * open pages, so callers set it just before each show call. After each full-screen ad closes, the
 * next one is preloaded and cached in mttFullVideoAd.
 */
package com.pritano.cleaning.phone.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.pritano.cleaning.phone.App;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipPromptDialog;
import com.pritano.cleaning.phone.loginAndVip.ui.VipPromptListener;
import com.pritano.cleaning.phone.user.UserSession;

import java.util.List;

public class AdManager {

    private static final String TAG = "广告TAG";

    @SuppressLint("StaticFieldLeak")
    private static AdManager instance;
    /**
     * Preloaded full-screen ad waiting to be shown; it is null when none is ready and is cleared
     * when the shown ad closes.
     */
    private TTFullScreenVideoAd mttFullVideoAd;
    /**
     * Initialising this field calls AdSdkInitializer.getAdManager(), which throws unless
     * AdSdkInitializer.init has already run, so the first getInstance() must come after SDK setup.
     */
    private TTAdNative mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
    private Activity activity;

    private AdManager() {
    }

    // 广告关闭立刻发（允许做后续操作）
    private void postAdClosed() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdCloseEvent());
    }

    // 广告对话框关闭立刻发（触发 onAdDismissed）
    private void postDialogClosed() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new AdDialogCloseEvent());
    }

    /**
     * Creates the singleton on the first call; that one instance, with its activity and cached ad,
     * then serves every caller.
     */
    public static AdManager getInstance() {
        if (AdManager.instance == null) {
            AdManager.instance = new AdManager();
        }
        // 广告加载器为空时重新创建
        if (AdManager.instance.mTTAdNative == null) {
            AdManager.instance.mTTAdNative = AdSdkInitializer.getAdManager().createAdNative(App.getContext());
        }
        return AdManager.instance;
    }

    /**
     * Takes one of two paths. With nothing cached, it loads with showOnLoad true, so the ad
     * appears as soon as it arrives. With a cached ad, it attaches a fresh listener and shows the
     * ad at once. Either way, closing the ad posts AdCloseEvent and then starts a background
     * preload.
     */
    private void showFullScreenAd() {
        if (mttFullVideoAd == null) {
            // 没有预加载好，先加载
            loadFullScreenAd(true); // 加载完立即展示
        } else {
            // 有预加载的广告，直接展示
            mttFullVideoAd.setFullScreenVideoAdInteractionListener(
                    new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Log.d(TAG, "Callback --> FullVideoAd show");
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Log.d(TAG, "Callback --> FullVideoAd bar click");
                        }

                        @Override
                        public void onAdClose() {
                            Log.d(TAG, "Callback --> FullVideoAd close");
                            // Clearing the cache before the preload keeps this ad, already shown,
                            // from being shown again; the preload refills the cache.
                            mttFullVideoAd = null;
                            // 关闭后通知后续逻辑，然后预加载下一个
                            postAdClosed();
                            loadFullScreenAd(false);
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d(TAG, "Callback --> FullVideoAd complete");
                        }

                        @Override
                        public void onSkippedVideo() {
                            Log.d(TAG, "Callback --> FullVideoAd skipped");
                        }
                    }
            );
            mttFullVideoAd.showFullScreenVideoAd(activity);
        }
    }

    public void showInterstitial() {
        // The early exit still posts AdDialogCloseEvent, so a screen waiting with adPending set
        // can continue.
        if (mTTAdNative == null || !AdConfig.adsEnabled || AdConfig.reviewMode) {
            postDialogClosed();
            return;
        }
        AdSlot adSlot;
        // Worked example with fullScreenFrequency 8: a count of 0 shows an ad and becomes 1. The
        // next calls raise it to 2 through 8 and skip. The call that raises it to 9 resets it to 0
        // and skips. The call after that shows again, so one call in nine shows an ad.
        if(AdConfig.fullScreenCount == 0){
            AdConfig.fullScreenCount = AdConfig.fullScreenCount + 1;
            // downloadType 2 maps to 0 and every other value maps to 1; all three ad requests use
            // the same mapping.
            int dt = AdConfig.downloadType == 2 ? 0 : 1;
            adSlot = new AdSlot.Builder()
                    .setCodeId(AdConfig.getFullScreenCodeId())
                    .setDownloadType(dt)
                    //期望模板广告view的size,单位dp
                    .setExpressViewAcceptedSize(500, 500)
                    .setSupportDeepLink(true)
                    //设置广告的方向
                    .setOrientation(1)
                    .build();
            mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

                @Override
                public void onError(int code, String message) {
                    // A load error is only logged; this branch posts no event.
                    Log.i(TAG, "插屏广告，" + code + " : " + message);
                }


                @Override
                public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                    // The ad is shown as soon as it arrives, with no listener attached and without
                    // being cached.
                    ad.showFullScreenVideoAd(activity);
                }


                @Override
                public void onFullScreenVideoCached() {
                }

                @Override
                public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                }

            });
        }else{
            // 灵活更改展示的频次
            AdConfig.fullScreenCount = AdConfig.fullScreenCount + 1;
            if(AdConfig.fullScreenCount == AdConfig.fullScreenFrequency + 1){
                AdConfig.fullScreenCount = 0;
            }
            postDialogClosed();
        }
    }

    //加载插屏
    public void loadFullScreenAd(boolean showOnLoad) {
        // Requests a full-screen video with the splash code id. With showOnLoad true, the ad is
        // displayed when it arrives, and AdCloseEvent is posted when it closes or when loading
        // fails. With showOnLoad false, the ad is only stored in mttFullVideoAd, and a preload
        // error is logged and dropped.
        AdSlot adSlot;
        int dt = AdConfig.downloadType == 2 ? 0 : 1;
        adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setDownloadType(dt)
                .build();
        mTTAdNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Log.i(TAG, "全屏视频广告，" + code + " : " + message);
                if (showOnLoad) {
                    // 加载失败：通知后续逻辑
                    postAdClosed();
                }
            }


            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                if (!showOnLoad) {
                    // 预加载完毕，缓存起来供下次展示
                    mttFullVideoAd = ad;
                } else {
                    // The ad shown here is not stored in mttFullVideoAd; the preload started after
                    // it closes fills the cache instead.
                    ad.setFullScreenVideoAdInteractionListener(
                            new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdShow() {
                                    Log.d(TAG, "Callback --> FullVideoAd show");
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                    Log.d(TAG, "Callback --> FullVideoAd bar click");
                                }

                                @Override
                                public void onAdClose() {
                                    Log.d(TAG, "Callback --> FullVideoAd close");
                                    // 关闭时通知后续逻辑
                                    postAdClosed();
                                    // 预加载下一个
                                    loadFullScreenAd(false);
                                }

                                @Override
                                public void onVideoComplete() {
                                    Log.d(TAG, "Callback --> FullVideoAd complete");
                                }

                                @Override
                                public void onSkippedVideo() {
                                    Log.d(TAG, "Callback --> FullVideoAd skipped");
                                }
                            }
                    );
                    ad.showFullScreenVideoAd(activity);
                }
            }

            @Override
            public void onFullScreenVideoCached() {
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
            }

        });
    }


    /**
     * 设置当前的Activity
     */
    public AdManager setActivity(Activity activity) {
        // Call this before each show method, because the stored Activity hosts full-screen and
        // interstitial ads, the dislike dialog and the pages that are opened. It returns this so
        // calls can be chained.
        this.activity = activity;
        return this;
    }

    /**
     * Does nothing when ads are disabled or in review mode. Otherwise it requests up to three
     * banner ads and uses only the first one. The container's children are replaced only after
     * rendering succeeds, so a failed render leaves the old content in place.
     */
    public void showBannerAd(final ViewGroup banner) {
        if (!AdConfig.adsEnabled || AdConfig.reviewMode) return;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getBannerCodeId())
                .setSupportDeepLink(true)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .setAdCount(3)  // 请求广告数量为1到3条
                .setExpressViewAcceptedSize(600, 90)//期望模板广告view的size,单位dp
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, "showBannerBottom code==" + code + ", message = " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads.get(0) == null) {
                    return;
                }
                TTNativeExpressAd ad = ads.get(0);
                //设置轮播的时间间隔
                ad.setSlideIntervalTime(15 * 1000);
                ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        if (banner != null) {
                            banner.removeAllViews();
                            banner.addView(view);
                        }
                    }
                });
                // A dislike dialog is attached only when there are filter words; picking any
                // entry, even one that could not be read, clears the banner container.
                DislikeInfo dislikeInfo = ad.getDislikeInfo();
                if (dislikeInfo != null && dislikeInfo.getFilterWords() != null && !dislikeInfo.getFilterWords().isEmpty()) {
                    DislikeDialog dislikeDialog = new DislikeDialog(AdManager.this.activity, dislikeInfo);
                    dislikeDialog.setListener(filterWord -> banner.removeAllViews());
                    ad.setDislikeDialog(dislikeDialog);
                }
                // render() drives the listener above; onRenderSuccess then puts the rendered view
                // into the container.
                ad.render();
            }
        });
    }

    /**
     * VIP 门控统一入口
     * @param requireLogin 广告不可用时是否跳转登录/会员页
     * @param hideAd 传给会员提示弹窗
     */
    public void showGatedAd(boolean requireLogin, boolean hideAd) {
        // When ads are off, the outcome depends on both flags. Review mode with ads enabled and
        // requireLogin true sends a logged-out user to registration and a logged-in user to the
        // VIP page. Every other case posts AdCloseEvent, so the caller continues at once.
        if (!AdConfig.adsEnabled || AdConfig.reviewMode) {
            // 登录入口跳到登录/会员页
            if (requireLogin && AdConfig.adsEnabled) {
                if (!UserSession.getInstance().isLoggedIn()) {
                    RegisterActivity.launch(activity, true);
                } else {
                    Intent intent = new Intent(activity, VipActivity.class);
                    activity.startActivity(intent);
                }
            } else {
                postAdClosed();
            }
            return;
        }
        // VipPromptDialog decides whether to prompt. onVip lets the caller continue without an ad.
        // onShowAd plays the full-screen ad, and closing that ad posts AdCloseEvent.
        VipPromptDialog.showIfNeeded(activity, new VipPromptListener() {
            @Override
            public void onVip() {
                postAdClosed();
            }

            @Override
            public void onShowAd() {
                showFullScreenAd();
            }
        }, hideAd);
    }
}
