package com.pritano.cleaning.phone.base;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.hjq.permissions.XXPermissions;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment counterpart of BaseActivity. Views are inflated and bound in onCreateView(), and data is
 * loaded lazily once per root view in onViewCreated(View).
 */
public abstract class BaseFragment extends com.qmuiteam.qmui.arch.QMUIFragment {
    protected Context context;
    protected FragmentActivity activity;

    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;
    /**
     * Reset in onDestroyView, so lazyLoadData runs again on each new root that onCreateView() inflates.
     */
    private boolean needInit = true;

    private void dismissTipDialog() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
    }

    protected abstract int getLayoutId();

    @Override
    protected View onCreateView() {
        // activity and context are refreshed each time a root view is built.
        activity = getActivity();
        context = getContext();
        // The layout is inflated with no parent, so its root layout_ attributes have no parent to
        // apply to.
        View root = LayoutInflater.from(activity).inflate(getLayoutId(), null);
        // Binding happens before initViewsOnCreate so that bound fields are set when that hook
        // runs.
        ButterKnife.bind(this, root);
        initViewsOnCreate();
        return root;
    }

    @Override
    protected void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // Load data only the first time this view is shown
        if (needInit) {
            lazyLoadData();
            needInit = false;
        }
    }

    protected void initViewsOnCreate() {
    }

    protected void lazyLoadData() {
    }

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

    /**
     * Unlike BaseActivity.showLoading, this is always built with create(false).
     */
    protected void showLoading(String msg) {
        dismissLoadingDialog();
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING);
        builder.setTipWord(msg);
        loadingDialog = builder.create(false);
        loadingDialog.show();
    }

    protected void showInfoTip(View view, String msg) {
        QMUITipDialog.Builder builder = new QMUITipDialog.Builder(getActivity());
        builder.setIconType(QMUITipDialog.Builder.ICON_TYPE_INFO);
        builder.setTipWord(msg);
        dismissTipDialog();
        tipDialog = builder.create();
        tipDialog.show();
        view.postDelayed(tipDialog::dismiss, 1000);
    }

    protected void onPermissionReturn() {
        System.out.println("BaseFragment-turnSystemPermissionBack");
    }

    /**
     * Only 1025 is handled here. Other request codes are ignored at this level.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1025: returning from the system permission screen
        if (requestCode == XXPermissions.REQUEST_CODE) {
            onPermissionReturn();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        needInit = true;
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // The dialogs are cancelled, so a tip dismiss posted for later finds its tip already closed.
        if (tipDialog != null) {
            tipDialog.cancel();
            tipDialog = null;
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }
}
