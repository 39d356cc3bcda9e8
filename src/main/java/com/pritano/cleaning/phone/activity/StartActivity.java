/*
 * Entry screen that sends the user on to LauncherActivity after the privacy check and then closes
 * itself. If showPrivacy returns false it goes on at once. Otherwise the dialog's buttons decide:
 * positive goes on the same way, and negative just finishes.
 */
package com.pritano.cleaning.phone.activity;

import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.pritano.cleaning.phone.view.PrivacyDialog;

import kotlin.Pair;

public final class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initViews() {
        boolean isNotAgree = PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                // Finishing without starting LauncherActivity ends the flow here.
                finish();
            }

            @Override
            public void onPositiveClick() {
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(StartActivity.this, LauncherActivity.class, new Pair[0]);
                finish();
            }
        });
        if (!isNotAgree) {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(this, LauncherActivity.class, new Pair[0]);
            this.finish();
        }
    }
}
