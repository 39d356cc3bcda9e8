package com.pritano.cleaning.phone.activity;

import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.view.PrivacyDialog;

import h.l;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        // If showPrivacy returns false, LauncherActivity opens at once. Otherwise the dialog
        // buttons decide: negative only closes, positive opens LauncherActivity.
        boolean isNotAgree = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                finish();
            }

            @Override
            public void onPositiveClick() {
                org.jetbrains.anko.i.a.c(StartActivity.this, LauncherActivity.class, new l[0]);
                finish();
            }
        });
        if (!isNotAgree) {
            org.jetbrains.anko.i.a.c(this, LauncherActivity.class, new l[0]);
            this.finish();
        }
    }
}
