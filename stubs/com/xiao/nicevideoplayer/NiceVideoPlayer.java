// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer, not served): a plain player view over
// android.media.MediaPlayer drawing on a SurfaceView, with its controller on top. It always plays
// from the start with the system MediaPlayer.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {

  private final SurfaceView surfaceView;
  private SurfaceHolder surfaceHolder;
  private MediaPlayer mediaPlayer;
  private String url;
  private Map<String, String> headers;
  private TxVideoPlayerController controller;
  private boolean fullScreen;

  public NiceVideoPlayer(Context context, AttributeSet attrs) {
    super(context, attrs);
    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(this);
    addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /** This stand-in keeps no playing positions: every start plays from the beginning. */
  public void continueFromLastPosition(boolean continueFromLastPosition) {
  }

  /** This stand-in always plays with android.media.MediaPlayer (the real player's type 222). */
  public void setPlayerType(int playerType) {
  }

  public void setUp(String url, Map<String, String> headers) {
    this.url = url;
    this.headers = headers;
  }

  public void setController(TxVideoPlayerController controller) {
    if (this.controller != null) {
      removeView(this.controller);
    }
    this.controller = controller;
    controller.setNiceVideoPlayer(this);
    addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  public void start() {
    if (mediaPlayer != null) {
      return;
    }
    NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
    mediaPlayer = new MediaPlayer();
    if (surfaceHolder != null) {
      mediaPlayer.setDisplay(surfaceHolder);
    }
    mediaPlayer.setOnPreparedListener(mp -> {
      mp.start();
      showState("");
    });
    mediaPlayer.setOnCompletionListener(mp -> showState("播放完成"));
    mediaPlayer.setOnErrorListener((mp, what, extra) -> {
      showState("播放错误");
      return true;
    });
    try {
      mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
      mediaPlayer.prepareAsync();
      showState("正在准备...");
    } catch (Exception e) {
      e.printStackTrace();
      showState("播放错误");
    }
  }

  void togglePlay() {
    if (mediaPlayer == null) {
      start();
    } else if (mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
    } else {
      mediaPlayer.start();
    }
  }

  public boolean isFullScreen() {
    return fullScreen;
  }

  /**
   * Only sets the fullscreen flag and landscape orientation, and does nothing unless the context
   * is itself an Activity; NiceVideoPlayer's own also hides the action bar and moves the player
   * into the activity's content view at full size.
   */
  public void enterFullScreen() {
    if (fullScreen || !(getContext() instanceof Activity)) {
      return;
    }
    Activity activity = (Activity) getContext();
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    fullScreen = true;
  }

  public boolean exitFullScreen() {
    if (!fullScreen) {
      return false;
    }
    Activity activity = (Activity) getContext();
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    fullScreen = false;
    return true;
  }

  public void release() {
    if (mediaPlayer != null) {
      mediaPlayer.release();
      mediaPlayer = null;
    }
  }

  private void showState(String state) {
    if (controller != null) {
      controller.setState(state);
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    surfaceHolder = holder;
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(holder);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    surfaceHolder = null;
    if (mediaPlayer != null) {
      mediaPlayer.setDisplay(null);
    }
  }
}
