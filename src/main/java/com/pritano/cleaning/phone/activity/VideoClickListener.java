/*
 * Click handler for ClearActivity's video row.
 */
package com.pritano.cleaning.phone.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

final class VideoClickListener implements View.OnClickListener {
    final ClearActivity activity;
    final ActivityResultLauncher launcher;

    VideoClickListener(ClearActivity activity, ActivityResultLauncher launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View it) {
        ClearActivity clearActivity = this.activity;
        int count = ClearActivity.getVideoPaths(clearActivity).size();
        String type = "视频";
        // 视频 is used both as the tip suffix when no videos exist and as the title for
        // VideoLaunchAction.
        ClearActivity.runOrWarn(clearActivity, count, type, new VideoLaunchAction(this, type));
    }
}
