/*
 * Butter Knife binding that looks up splash_container as a FrameLayout and stores it in
 * LauncherActivity.mSplashContainer; unbind does nothing.
 */
package com.pritano.cleaning.phone.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pritano.cleaning.phone.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    public LauncherActivity_ViewBinding(LauncherActivity launcheractivity, View view) {
        launcheractivity.mSplashContainer = Utils.findRequiredViewAsType(view, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
