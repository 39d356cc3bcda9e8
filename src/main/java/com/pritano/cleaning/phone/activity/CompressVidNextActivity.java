/*
 * Reads a MediaModel from the launching intent, shows its cover, name, duration and size
 * estimates, and offers a preview and a compress button. The compress button only calls
 * gateByLogin, and compress runs from onAdAllowed alone, so the base class decides whether
 * compression starts. The estimates divide before multiplying: a 1005-byte video gives release 100
 * * 7 = 700 and an after size of 305. The transcode runs as a Future kept in transcodeTask, and
 * its listener either drops an unneeded output, or scans the new file, posts
 * RefreshHomeMemoryEvent and finishes, while every failure deletes the output path.
 */
package com.pritano.cleaning.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.pritano.cleaning.phone.App;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.entity.MediaModel;
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent;
import com.pritano.cleaning.phone.util.FileUtil;
import com.pritano.cleaning.phone.util.MediaQuery;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Future;

/**
 * Shows the video chosen on CompressVidActivity and compresses it, behind the login gate, into
 * App.getVideoPath(). A finished compression returns RESULT_OK so the list reloads.
 */
public final class CompressVidNextActivity extends BaseAdActivity {
    /**
     * The only Factory instance, since Factory's constructor is private.
     */
    public static final Factory launcher = new Factory();

    private MediaModel media;
    private QMUITopBarLayout topbar;
    /**
     * Null until compress first runs. Kept so onDestroy can cancel a transcode that is still
     * running when the screen closes.
     */
    private Future<Void> transcodeTask;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress_vid_next;
    }

    @Override
    protected void initViews() {
        // The intent must carry the "Media" extra, as Factory.createIntent puts it, because media
        // is used unchecked below.
        media = getIntent().getParcelableExtra("Media");
        topbar = findViewById(R.id.topbar);
        topbar.setTitle("视频压缩");
        topbar.addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Glide loads the cover straight from the video file's path.
        Glide.with(this).load(media.getPath()).into((ImageView) findViewById(R.id.iv_cover));
        ((TextView) findViewById(R.id.tv_name)).setText(media.getName());
        ((TextView) findViewById(R.id.tv_duration)).setText("时长：" + media.getDuration());
        // The same estimates as VideoAdapter: about 70% of the original is freed.
        long release = media.getSizeV() / 10 * 7;
        ((TextView) findViewById(R.id.tv_size)).setText("原视频：" + media.getSize());
        ((TextView) findViewById(R.id.tv_release)).setText("预计可释放空间：" + FileUtil.formatSize(release));
        ((TextView) findViewById(R.id.tv_after)).setText("预计压缩后：" + FileUtil.formatSize(media.getSizeV() - release));
        findViewById(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preview plays the original file, since nothing compressed exists yet.
                SimplePlayer.LAUNCHER.start(CompressVidNextActivity.this, media.getName(), media.getPath());
            }
        });
        findViewById(R.id.btn_compress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compression does not start here. It starts only from onAdAllowed below, so
                // whatever gateByLogin does decides whether it runs.
                gateByLogin();
            }
        });
    }

    @Override
    protected void onAdAllowed() {
        compress();
    }

    private void compress() {
        // The dialog cannot be dismissed by the user, so the completed, canceled and failed
        // callbacks and the catch block each dismiss it themselves.
        showLoadingUncancelable("正在压缩");
        // outPath is final so the listener, the catch block and onCompressFailed all refer to the
        // same file.
        final String outPath = App.getContext().getVideoPath() + "/" + FileUtil.createDefaultFileName() + ".mp4";
        try {
            // Only the video track strategy is set, limited through atMost(720). transcode()
            // starts the work and returns the Future stored for cancellation.
            transcodeTask = Transcoder.into(outPath)
                    .addDataSource(media.getPath())
                    .setVideoTrackStrategy(DefaultVideoStrategy.atMost(720).build())
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                        }

                        @Override
                        public void onTranscodeCompleted(int successCode) {
                            dismissLoadingDialog();
                            // The library writes nothing into the file when the video needs no
                            // compression, so the empty file is removed.
                            if (successCode == Transcoder.SUCCESS_NOT_NEEDED) {
                                FileUtil.deleteFile(outPath);
                                showInfoTip(topbar, "该视频无需压缩");
                                return;
                            }
                            MediaQuery.scanMediaFile(CompressVidNextActivity.this, outPath);
                            EventBus.getDefault().post(new RefreshHomeMemoryEvent());
                            Toast.makeText(CompressVidNextActivity.this, "压缩完成", Toast.LENGTH_SHORT).show();
                            // Only this path returns RESULT_OK. The not-needed and failure paths
                            // set no result, so the launching screen sees a new file only when one
                            // was written.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onTranscodeFailed(Throwable exception) {
                            // A failure reported by the transcoder and an exception thrown while
                            // building the request (the catch below) end in the same cleanup.
                            onCompressFailed(outPath);
                        }
                    })
                    .transcode();
        } catch (Exception e) {
            e.printStackTrace();
            onCompressFailed(outPath);
        }
    }

    private void onCompressFailed(String outPath) {
        // The output is deleted first so a partly written file is not left behind.
        FileUtil.deleteFile(outPath);
        dismissLoadingDialog();
        showFailTip(topbar, "压缩失败");
    }

    @Override
    protected void onDestroy() {
        if (transcodeTask != null) {
            // cancel(true) allows the running transcode to be interrupted once the activity is
            // going away.
            transcodeTask.cancel(true);
        }
        super.onDestroy();
    }

    public static final class Factory {
        private Factory() {
        }

        /**
         * The key "Media" must match the one read in initViews.
         */
        public final Intent createIntent(Context context, MediaModel media) {
            Intent intent = new Intent(context, CompressVidNextActivity.class);
            intent.putExtra("Media", media);
            return intent;
        }
    }
}
