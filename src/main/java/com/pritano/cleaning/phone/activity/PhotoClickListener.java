/*
 * Click handler for ClearActivity's photo row.
 */
package com.pritano.cleaning.phone.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

final class PhotoClickListener implements View.OnClickListener {
    final ClearActivity activity;
    final ActivityResultLauncher launcher;

    PhotoClickListener(ClearActivity activity, ActivityResultLauncher launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View it) {
        ClearActivity clearActivity = this.activity;
        int count = ClearActivity.getPhotoPaths(clearActivity).size();
        String type = "照片";
        // The same string 照片 is used as the tip suffix and as the title that PhotoLaunchAction
        // passes on.
        ClearActivity.runOrWarn(clearActivity, count, type, new PhotoLaunchAction(this, type));
    }
}
