/*
 * Base for screens that gate actions behind ads. A subclass calls gateByLogin or gateByInterval
 * and gets onAdAllowed when an AdCloseEvent arrives. It can also call showInterstitialAd or
 * showAdThenProceed and get onAdDismissed on an AdDialogCloseEvent. The EventBus registration in
 * onCreate is what delivers both events, and the static lastAdActivityName, shared with
 * BaseAdFragment, names the class that is waiting for AdCloseEvent.
 */
package com.pritano.cleaning.phone.ads;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipActivity;
import com.pritano.cleaning.phone.user.UserSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdActivity extends BaseActivity {

    /**
     * Class name of the screen that last started a gate. AdCloseEvent reaches onAdAllowed only in
     * a class with this name, and the first match clears the value.
     */
    public static String lastAdActivityName;
    public static long adIntervalMillis = 2 * 60 * 1000L;
    public static long lastAdShownTime;
    // 标记广告正在展示，用于区分浮层调用的广告回调
    protected boolean adPending = false;

    // 广告关闭或无需广告时，继续后续逻辑
    protected void onAdAllowed() {}

    // 浮层广告关闭，继续后续逻辑
    protected void onAdDismissed() {}

    // 直接展示穿山甲插屏广告，供已获得调用时机的场景使用
    protected void showInterstitialAd() {
        if (AdConfig.reviewMode == true) {
            onAdDismissed();
            return;
        }
        // Setting adPending before the call lets only this screen react to the AdDialogCloseEvent
        // that showInterstitial posts when it skips.
        adPending = true;
        AdManager mgr = AdManager.getInstance();
        mgr.setActivity(activity);
        mgr.showInterstitial();
    }

    /**
     * 展示插屏广告后继续后续逻辑；审核模式或 downloadType 为 0 时直接继续。
     * 不受 adIntervalMillis 频率限制。
     */
    protected void showAdThenProceed() {
        if (AdConfig.reviewMode || AdConfig.downloadType == 0) {
            onAdDismissed();
            return;
        }
        adPending = true;
        AdManager mgr = AdManager.getInstance();
        mgr.setActivity(activity);
        mgr.showInterstitial();
    }

    // 插入横幅广告
    protected void showBannerAd(ViewGroup adContainer) {
        if (AdConfig.reviewMode) return;
        AdManager mgr = AdManager.getInstance();
        mgr.setActivity(this);
        mgr.showBannerAd(adContainer);
        // Any downloadType other than 0 also tries an interstitial right after the banner, and
        // that sets adPending.
        if (AdConfig.downloadType != 0) {
            //展示插屏广告
            showInterstitialAd();
        }
    }

    // 检查登录 + 会员/广告门控（覆盖登录和会员购买的场景）
    protected void gateByLogin() {
        // Review mode shows no ad and checks login and VIP status instead; onAdAllowed runs only
        // for a logged-in VIP.
        if (AdConfig.reviewMode) {
            // 审核模式：未登录跳登录，非会员跳会员
            if (!UserSession.getInstance().isLoggedIn()) {
                RegisterActivity.launch(this, true);
            } else if (!UserSession.getInstance().isVip()) {
                Intent intent = new Intent(activity, VipActivity.class);
                activity.startActivity(intent);
            } else {
                onAdAllowed();
            }
            return;
        }
        lastAdActivityName = getClass().getName();
        AdManager mgr = AdManager.getInstance();
        mgr.setActivity(activity);
        mgr.showGatedAd(true, true);
    }

    // 频次控制：距上次广告不足 adIntervalMillis 时直接放行，否则走广告门控
    protected void gateByInterval() {
        if (AdConfig.reviewMode) {
            onAdAllowed();
            return;
        }

        // Worked example with the default of 120000 ms: an ad shown 90 s ago gives 90000 < 120000,
        // so the action is allowed at once. While lastAdShownTime is 0, now minus 0 is larger than
        // the interval, so the gate runs.
        long now = System.currentTimeMillis();
        // 距上次广告未超过间隔，直接放行
        if (now - lastAdShownTime < adIntervalMillis) {
            onAdAllowed();
            return;
        }

        lastAdActivityName = getClass().getName();
        AdManager mgr = AdManager.getInstance();
        mgr.setActivity(activity);
        mgr.showGatedAd(false, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(lastAdActivityName)) {
            lastAdActivityName = null;
            onAdAllowed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adDialogClose(AdDialogCloseEvent event) {
        if (adPending) {
            adPending = false;
            onAdDismissed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }
}
