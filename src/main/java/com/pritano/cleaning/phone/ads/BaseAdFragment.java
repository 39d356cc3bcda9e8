/*
 * Fragment version of BaseAdActivity's gating. gateByLogin starts the same VIP and ad gate, and
 * onAdAllowed runs when an AdCloseEvent arrives while BaseAdActivity.lastAdActivityName holds this
 * fragment's class name. Neither event handler runs without the EventBus registration in onCreate.
 */
package com.pritano.cleaning.phone.ads;

import android.content.Intent;
import android.os.Bundle;

import com.pritano.cleaning.phone.base.BaseFragment;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipActivity;
import com.pritano.cleaning.phone.user.UserSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAdFragment extends BaseFragment {

    private boolean adPending = false;

    protected void onAdAllowed() {}

    protected void onAdDismissed() {}

    // 检查登录 + 会员/广告门控（覆盖登录和会员购买的场景）
    protected void gateByLogin() {
        // Review mode replaces the ad with login and VIP checks; onAdAllowed runs only for a
        // logged-in VIP.
        if (AdConfig.reviewMode) {
            if (!UserSession.getInstance().isLoggedIn()) {
                RegisterActivity.launch(getActivity(), true);
            } else if (!UserSession.getInstance().isVip()) {
                Intent intent = new Intent(activity, VipActivity.class);
                activity.startActivity(intent);
            } else {
                onAdAllowed();
            }
            return;
        }
        // Writes the static shared with BaseAdActivity, so if an activity and a fragment start a
        // gate at the same time, only the class of the last caller gets onAdAllowed.
        BaseAdActivity.lastAdActivityName = getClass().getName();
        AdManager mgr = AdManager.getInstance();
        mgr.setActivity(activity);
        mgr.showGatedAd(true, true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void adClose(AdCloseEvent event) {
        if (getClass().getName().equals(BaseAdActivity.lastAdActivityName)) {
            BaseAdActivity.lastAdActivityName = null;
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus();
    }
}
