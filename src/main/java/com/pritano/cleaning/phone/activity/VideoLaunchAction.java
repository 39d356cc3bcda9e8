/*
 * Deferred action for the video row. It opens ClearMediaActivity with the given title through
 * ClearActivity's result launcher, and a RESULT_OK return starts a full rescan.
 */
package com.pritano.cleaning.phone.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class VideoLaunchAction implements Function0<Unit> {
    final VideoClickListener listener;
    final String title;

    public final void launchClearMedia() {
        VideoClickListener clickListener = this.listener;
        clickListener.launcher.launch(ClearMediaActivity.Companion.createIntent(clickListener.activity, this.title));
    }

    @Override
    public Unit invoke() {
        this.launchClearMedia();
        return Unit.INSTANCE;
    }

    VideoLaunchAction(VideoClickListener listener, String title) {
        this.listener = listener;
        this.title = title;
    }
}
