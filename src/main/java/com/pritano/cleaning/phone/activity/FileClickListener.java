/*
 * Click handler for ClearActivity's duplicate-file row.
 */
package com.pritano.cleaning.phone.activity;

import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

final class FileClickListener implements View.OnClickListener {
    final ClearActivity activity;
    final ActivityResultLauncher launcher;

    FileClickListener(ClearActivity activity, ActivityResultLauncher launcher) {
        this.activity = activity;
        this.launcher = launcher;
    }

    @Override
    public final void onClick(View it) {
        ClearActivity clearActivity = this.activity;
        // The count is read at click time. A zero count gives the 文件 tip, and a positive count
        // runs FileLaunchAction.
        ClearActivity.runOrWarn(clearActivity, ClearActivity.getDuplicatePaths(clearActivity).size(), "文件", new FileLaunchAction(this));
    }
}
