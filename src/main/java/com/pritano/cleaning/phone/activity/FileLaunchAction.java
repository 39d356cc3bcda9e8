package com.pritano.cleaning.phone.activity;

import androidx.activity.result.ActivityResultLauncher;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class FileLaunchAction extends Lambda<Unit> implements Function0<Unit> {
    final FileClickListener listener;

    /**
     * Opens ClearFileActivity with the duplicate paths. A successful result makes ClearActivity
     * rescan.
     */
    public final void launchFileManager() {
        FileClickListener clickListener = this.listener;
        ActivityResultLauncher resultLauncher = clickListener.launcher;
        ClearFileActivity.Companion fileLauncher = ClearFileActivity.Companion;
        ClearActivity activity = clickListener.activity;
        // Passes the live duplicatePaths list, so it holds whatever the latest scan left at the
        // moment of the click.
        resultLauncher.launch(fileLauncher.createIntent(activity, ClearActivity.getDuplicatePaths(activity)));
    }

    @Override
    public Unit invoke() {
        this.launchFileManager();
        return Unit.INSTANCE;
    }

    FileLaunchAction(FileClickListener listener) {
        super(0);
        this.listener = listener;
    }
}
