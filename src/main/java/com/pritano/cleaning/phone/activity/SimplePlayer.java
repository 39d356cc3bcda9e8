/*
 * Plays one video on a full page. Launcher.start puts a title and a URL into the intent. initViews
 * wires the back button and then calls setupPlayer, which reads those extras, sets the title on
 * the top bar and on a TxVideoPlayerController, and starts the NiceVideoPlayer. Views are fetched
 * through findCachedView, a map from id to View that is created on first use. A back press leaves
 * full screen before it closes the page, and onDestroy releases the player through
 * NiceVideoPlayerManager.
 */
package com.pritano.cleaning.phone.activity;

import android.content.Context;
import android.view.View;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.base.BaseActivity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import kotlin.Pair;
import kotlin.TuplesKt;

import java.util.HashMap;

public final class SimplePlayer extends BaseActivity {

    private HashMap viewCache;

    private final void setupPlayer() {
        // Both extras may be null when the screen is opened without Launcher; Launcher itself only
        // ensures that url is non-empty.
        String title = getIntent().getStringExtra("title");
        String url = getIntent().getStringExtra("url");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle(title);
        ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).continueFromLastPosition(false);
        ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).setPlayerType(222);
        ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).setUp(url, null);
        // The controller gets the same title as the top bar and is attached before start() is
        // called.
        TxVideoPlayerController controller = new TxVideoPlayerController(this);
        controller.setTitle(title);
        ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).setController(controller);
        ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_simple_player;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                SimplePlayer.this.finish();
            }
        });
        this.setupPlayer();
    }

    /**
     * Looks up a view once and reuses it; the map is created on the first call. A missing id
     * stores null, and since get() then returns null again, every later call repeats findViewById
     * for that id.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Any exception from releasing the player is printed and swallowed, so onDestroy still
        // returns normally.
        try {
            NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handleBackPressed() {
        // The null check comes first, so the cast and isFullScreen() only run when the layout has the
        // player. While isFullScreen() is true, exitFullScreen() runs and the screen stays open.
        if (this.findCachedView(ViewIds.videoPlayer) != null && ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).isFullScreen()) {
            ((NiceVideoPlayer) this.findCachedView(ViewIds.videoPlayer)).exitFullScreen();
        } else {
            super.handleBackPressed();
        }
    }


    public static final class Launcher {
        private Launcher() {
        }

        /**
         * Starts SimplePlayer with the extras title and url, the keys setupPlayer reads. A null or
         * empty url, or a null context, makes the call do nothing; a null title is passed through
         * unchanged.
         */
        public final void start(Context context, String title, String url) {
            if (url != null && !url.isEmpty()) {
                if (context != null) {
                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(context, SimplePlayer.class, new Pair[]{
                            TuplesKt.to("title", title),
                            TuplesKt.to("url", url)
                    });
                }
            }
        }
    }

    /**
     * The only Launcher instance, since its constructor is private.
     */
    public static final Launcher LAUNCHER = new Launcher();
}
