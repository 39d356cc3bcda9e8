/*
 * Deferred action that checkAndRun runs only when duplicate paths exist. It builds the
 * ClearFileActivity intent from ClearActivity's duplicate list and launches it through the shared
 * result launcher, so a RESULT_OK return rescans storage.
 */
package com.pritano.cleaning.phone.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class FileLaunchAction implements Function0<Unit> {
    final FileClickListener listener;

    public final void launchClearFile() {
        FileClickListener clickListener = this.listener;
        clickListener.launcher.launch(ClearFileActivity.Companion.createIntent(clickListener.activity, ClearActivity.getDuplicatePaths(clickListener.activity)));
    }

    @Override
    public Unit invoke() {
        this.launchClearFile();
        return Unit.INSTANCE;
    }

    FileLaunchAction(FileClickListener listener) {
        this.listener = listener;
    }
}
