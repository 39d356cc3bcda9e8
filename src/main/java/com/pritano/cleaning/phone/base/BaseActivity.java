package com.pritano.cleaning.phone.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.pritano.cleaning.phone.R;

import common.ui.status.util.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Base screen for the app. It fixes the onCreate order, the screen transition animations, the
 * routing for request code 1025, and the loading and tip dialogs.
 */
public abstract class BaseActivity extends QMUIActivity {
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    protected Context context;
    protected BaseActivity activity;

    /**
     * This runs before a new tip is shown. onDestroy may have nulled tipDialog, or the tip may
     * already be closed, so both checks are needed.
     */
    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    /**
     * Only the dialog last stored by showLoading or showLoadingUncancelable is reached. A newer
     * call dismisses the older dialog before it replaces the reference.
     */
    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    protected void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    protected void initViewsBeforeLayout() {
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /**
     * Only one tip is tracked. A newer tip first closes the older one, and each delayed dismiss
     * acts on the tip it was posted for.
     */
    protected void showSuccessTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
        builder.setTipWord(msg);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(tipDialog::dismiss, 1000);
    }

    protected void showLoading(String msg) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    /**
     * This is the same as showLoading, except it is built with create(false) instead of create().
     */
    protected void showLoadingUncancelable(String msg) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    protected void showInfoTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(tipDialog::dismiss, 1000);
    }

    /**
     * The success, info and fail tips differ only in the value passed to setIconType. Each one is dismissed
     * through a post on the given view, so that view must be attached.
     */
    protected void showFailTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(this);
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_FAIL);
        builder.setTipWord(msg);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(tipDialog::dismiss, 1000);
    }

    protected void onPermissionReturn() {
        System.out.println("BaseActivity-turnSystemPermissionBack");
    }

    protected void onOtherActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * The back animation is set after super.finish() so that it applies to this closing screen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_enter, R.anim.back_exit);
    }

    /**
     * Subclasses must not use 1025 for their own requests. That code always goes to
     * onPermissionReturn and never reaches onOtherActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025: returning from the system permission screen
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onPermissionReturn();
        } else {
            onOtherActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isDarkStatusBar()) {
            StatusBarUtil.setDarkMode(this);
        } else {
            StatusBarUtil.setLightMode(this);
        }
        // These are assigned before any hook runs, so subclasses can use context and activity in
        // initViewsBeforeLayout.
        context = this;
        activity = this;
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        // This runs before setContentView, so bound views are not available yet. ButterKnife must
        // bind after the layout is set, and initViews runs last so it sees bound fields.
        initViewsBeforeLayout();
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // The fields are cancelled and then nulled, so a delayed tip dismiss that fires after
        // destruction finds its tip already closed.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * The default is false, which gives the light status bar mode. Override it to return true for
     * dark mode.
     */
    protected boolean isDarkStatusBar() {
        return false;
    }
}
