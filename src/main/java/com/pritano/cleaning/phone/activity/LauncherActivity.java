/*
 * Launch screen that fetches remote ad settings, writes them into static AdConfig fields and
 * BaseAdActivity.adIntervalMillis, and then either shows a splash ad or goes straight to
 * MainActivity. initViews picks one of two fetchers, and both post to api/queryConfigByKey. On
 * success or after exhausted retries, each fetcher calls navigateNext, which waits one second and
 * then calls initAdAndSplash. That step reads AdConfig.reviewMode: when it is set, the app opens
 * MainActivity at once; otherwise it starts analytics and the ad SDK and loads a splash ad whose
 * skip, timeout, error and time-over callbacks all open MainActivity. Later screens read the
 * static fields set here, so their values depend on these requests having finished first.
 */
package com.pritano.cleaning.phone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.rxjava.rxlife.RxLife;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.ads.AdSdkInitializer;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.ads.ScreenUtils;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.model.AdConfigModel;
import com.pritano.cleaning.phone.user.AppInfo;
import com.pritano.cleaning.phone.user.UserSession;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {


    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Shared by both fetchers and never reset, so together they make at most three requests.
     * Starting at 1, the first error raises it to 2 and retries, the second raises it to 3 and
     * retries, and the third error sees 3 > 2 and moves on.
     */
    private int retryCount = 1;
    /**
     * When true, showSplashAd shrinks the requested ad height to four fifths of the screen.
     */
    private boolean useReducedSize = false; // 是否使用缩小后的尺寸标识

    /**
     * finish() removes the launcher from the back stack, so pressing back in MainActivity does not
     * return to the splash.
     */
    private void startMainActivity() {
        startActivity(new Intent(context, MainActivity.class));
        finish();
    }

    /**
     * Used when an app id and splash code id are already known; it refreshes only mode, caps and
     * interval, keyed by the current app id.
     */
    private void fetchChannelConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", AdConfig.getAppId());
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel model) {
                        if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                            Map<String, String> map = model.getObj();
                            if (map != null) {
                                String status = map.get("status");
                                // If status is "0" and the map entry under this build's channel
                                // name equals "1.2", reviewMode is forced on before the closeAd
                                // rules are consulted.
                                if ("0".equals(status)&&"1.2".equalsIgnoreCase(map.get(getString(R.string.channel)))){
                                    AdConfig.reviewMode=true;
                                }else {
                                    String channel = getString(R.string.channel);
                                    // For channels other than huawei and vivo, or when closeAd is
                                    // -1, the channel's map entry decides. For example, channel
                                    // "xiaomi" with entry "1.2" gives true. For huawei or vivo
                                    // with closeAd not -1, only closeAd == 1 turns it on.
                                    AdConfig.reviewMode = model.getCloseAd() == -1 || (!"huawei".equals(channel) && !"vivo".equals(channel))
                                            ? "1.2".equalsIgnoreCase(map.get(getString(R.string.channel)))
                                            : model.getCloseAd() == 1;
                                }

                                // An empty or absent value leaves the previous cap in place, and
                                // so does an unparsable one, because the exception is only logged.
                                String meizu = map.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AdConfig.frequencyCap = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = map.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdConfig.fullScreenFrequency = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // vacation becomes the download type, and status "0" later
                                // overrides it to 0.
                                AdConfig.downloadType = model.getVacation();
                                if ("0".equals(status)) {
                                    // Interval mapping: status "0" or type 0 gives 120000 ms, type
                                    // 1 gives 60000 ms and type 2 gives 30000 ms. Any other type
                                    // leaves adIntervalMillis at its previous value.
                                    BaseAdActivity.adIntervalMillis = 2 * 60 * 1000L; // 间隔
                                    AdConfig.downloadType = 0;
                                } else {
                                    if (AdConfig.downloadType == 0) {
                                        BaseAdActivity.adIntervalMillis = 2 * 60 * 1000L; // 间隔
                                    } else if (AdConfig.downloadType == 1) {
                                        BaseAdActivity.adIntervalMillis = 60 * 1000L; // 间隔
                                    } else if (AdConfig.downloadType == 2) {
                                        BaseAdActivity.adIntervalMillis = 30 * 1000L; // 间隔
                                    }
                                }

                            } else {
                                // 根据 getCloseAd 值设置 reviewMode
                                AdConfig.reviewMode = model.getCloseAd() == 1;
                            }
                        } else {
                            // 根据 getCloseAd 值设置 reviewMode
                            AdConfig.reviewMode = model.getCloseAd() == 1;
                        }
                        // This runs after every response, including failure codes, so startup
                        // always continues once the server answers.
                        navigateNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Once the retry budget is used up, startup continues with whatever
                        // AdConfig already holds.
                        if (retryCount > 2) {
                            navigateNext();
                        } else {
                            retryCount++;
                            fetchChannelConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
    /**
     * Analytics starts only on the ad path, because initAdAndSplash calls this only when
     * reviewMode is false.
     */
    private void initAnalytics(){
        // 初始化友盟 SDK
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY",
                getString(R.string.channel),
                UMConfigure.DEVICE_TYPE_PHONE, "");
        // 设置页面收集模式为自动
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
    /**
     * Must run after navigateNext has settled reviewMode. If the SDK is already initialised, the
     * splash loads immediately; otherwise it loads from the init callback.
     */
    private void initAdAndSplash() {
        if (!AdConfig.reviewMode) {
            initAnalytics();
            Log.i("广告TAG","开始初始化");

            // 检查初始化状态
            if (TTAdSdk.isInitSuccess()) {
                Log.i("广告TAG","初始化成功1");
                // SDK已经初始化成功，立即显示广告
                showSplashAd();
            } else {
                // 初始化成功后开始加载广告
                AdSdkInitializer.init(new TTAdSdk.InitCallback() {
                    @Override
                    public void success() {
                        Log.i("广告TAG","初始化成功");
                        showSplashAd();
                    }

                    @Override
                    public void fail(int code, String msg) {
                        Log.i("广告TAG","初始化失败");
                        // Turning reviewMode on here makes later screens such as MainActivity skip
                        // their ad setup too.
                        AdConfig.reviewMode = true;
                        startMainActivity();
                    }
                });
            }
        } else {
            startMainActivity();
        }
    }


    private void showSplashAd() {
        // dm is filled with the real display metrics but not read afterwards; the sizes below come
        // from ScreenUtils.
        DisplayMetrics dm = new DisplayMetrics();
        // 使用WindowManager获取手机分辨率
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealMetrics(dm);

        // 获取屏幕宽度
        float expressViewWidth = ScreenUtils.getScreenWidthDp(this);
        int width = ScreenUtils.getScreenWidthPx(this);
        int height = ScreenUtils.getScreenHeightPx(this);
        float expressViewHeight = ScreenUtils.getScreenHeightDp(this, height);

        if (useReducedSize) {
            // 高度缩小为原来的4/5
            expressViewHeight = expressViewHeight * 4f / 5f;
            // Example: a 2400 px height becomes (int)(2400 * 4 / 5f) = 1920.
            height = (int) (height * 4 / 5f);
        }

        TTAdNative adNative = AdSdkInitializer.getAdManager().createAdNative(this);

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, height)
                .setDownloadType(AdConfig.downloadType == 2 ? 0 : 1)
                .build();



        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG",String.valueOf(message));
                startMainActivity();

            }

            @Override
            public void onTimeout() {
                startMainActivity();

            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG","开屏广告请求成功");
                // A null ad returns without navigating, which leaves the launcher on screen.
                if (ad == null) {
                    return;
                }

                //获取SplashView
                View view = ad.getSplashView();
                // The view is attached only if the layout is bound and the activity is not
                // finishing; otherwise the app moves on instead of showing an orphan ad.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);

                    // reviewMode is read again here because the SDK init path can change it; when
                    // it is set, both container and ad view stop taking taps.
                    if (AdConfig.reviewMode) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    startMainActivity();
                }

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG","onAdClicked");

                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG","onAdShow");

                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG","onAdSkip");

                        startMainActivity();

                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG","onAdTimeOver");

                        startMainActivity();

                    }
                });

                // A download listener is attached only when the ad reports interaction type 4.
                if (ad.getInteractionType() == 4) {
                    //设置下载监听
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                            // 空闲状态时调用
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            // 正在下载
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            // 下载暂停时调用
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            // 下载失败时调用
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            // 下载完成时调用
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            // 安装完成时调用
                        }
                    });
                }
            }



        }, 3000);
    }

    /**
     * Used on first run (app id "1" or no splash code id). It loads the app id and all ad code ids
     * from map keys, then sets mode, interval and caps.
     */
    private void fetchPackageConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryConfigByKey");
        request.add("key", "com.pritano.cleaning.phone");
        request.asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel model) {
                        if (model.getCode() == AdConfigModel.SUCCESSCODE) {
                            Map<String, String> map = model.getObj();
                            if (map != null) {
                                // Ad ids are read from fixed map keys: appName, huawei, vivo,
                                // xiaomi and oppo. A missing key stores null.
                                AdConfig.setAppId(map.get("appName"));
                                AdConfig.setFullScreenCodeId(map.get("huawei"));
                                AdConfig.setSplashCodeId(map.get("vivo"));
                                AdConfig.setInterstitialCodeId(map.get("xiaomi"));
                                AdConfig.setBannerCodeId(map.get("oppo"));
                                String channel = getString(R.string.channel);
                                // The same channel rule as in fetchChannelConfig applies, but
                                // without the status-"0" shortcut.
                                AdConfig.reviewMode = model.getCloseAd() == -1 || (!"huawei".equals(channel) && !"vivo".equals(channel))
                                        ? "1.2".equalsIgnoreCase(map.get(getString(R.string.channel)))
                                        : model.getCloseAd() == 1;

                                AdConfig.downloadType = model.getVacation();
                                if ("0".equals(map.get("status"))) {
                                    BaseAdActivity.adIntervalMillis = 2 * 60 * 1000L; // 间隔
                                    AdConfig.downloadType = 0;
                                } else {
                                    if (AdConfig.downloadType == 0) {
                                        BaseAdActivity.adIntervalMillis = 2 * 60 * 1000L; // 间隔
                                    } else if (AdConfig.downloadType == 1) {
                                        BaseAdActivity.adIntervalMillis = 60 * 1000L; // 间隔
                                    } else if (AdConfig.downloadType == 2) {
                                        BaseAdActivity.adIntervalMillis = 30 * 1000L; // 间隔
                                    }
                                }
                                String meizu = map.get("meizu");
                                if (!TextUtils.isEmpty(meizu)) {
                                    try {
                                        AdConfig.frequencyCap = Integer.parseInt(meizu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                                String baidu = map.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    try {
                                        AdConfig.fullScreenFrequency = Integer.parseInt(baidu);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                AdConfig.reviewMode = model.getCloseAd() == 1; // 根据 getCloseAd 值设置 reviewMode
                            }
                        } else {
                            AdConfig.reviewMode = model.getCloseAd() == 1; // 根据 getCloseAd 值设置 reviewMode
                        }
                        // If the map did not supply a splash code id, navigateNext will force
                        // reviewMode on.
                        navigateNext();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (retryCount > 2) {
                            navigateNext();
                        } else {
                            retryCount++;
                            fetchPackageConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The fetchers call this from their response and retry-exhausted paths. An empty splash code
     * id means no splash can load, so reviewMode is forced on and initAdAndSplash goes straight to
     * MainActivity.
     */
    private void navigateNext() {
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            // 广告未准备好，直接进入主界面
            AdConfig.reviewMode = true;
        }
        // The one-second delay is posted on the main looper so initAdAndSplash runs on the UI
        // thread.
        new Handler(getMainLooper()).postDelayed(() -> {
            initAdAndSplash();
        }, 1000);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_launcher;
    }

    @Override
    protected void initViews() {
        // 从已有任务被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        // Counters are reset each cold start, before any ad screen reads them.
        AdConfig.frequencyCount = 0;
        AdConfig.fullScreenCount = 0;
        AppInfo.init();
        UserSession.getInstance().loadUser();

        // "1" as app id or an empty splash code id means the ad ids are not yet known, so the full
        // package config is fetched.
        if ("1".equals(AdConfig.getAppId()) || TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            fetchPackageConfig();
        } else {
            fetchChannelConfig();
        }
    }

    @Override
    public void finish() {
        super.finish();
        //取消 finish 淡入淡出效果
        overridePendingTransition(0,0);
    }

    @Override
    protected void onDestroy() {
        // Drops the splash ad view so the container releases it when the activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }


}
