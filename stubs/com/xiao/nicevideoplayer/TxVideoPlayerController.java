// Stand-in for NiceVideoPlayer's TxVideoPlayerController (com.xiao.nicevideoplayer, not served): a
// plain controller drawn over the player: title and state at the top, a tap plays or pauses, and
// the 全屏 button enters or leaves full screen.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TxVideoPlayerController extends FrameLayout {

  private final TextView title;
  private final TextView state;
  private NiceVideoPlayer player;

  public TxVideoPlayerController(Context context) {
    super(context);
    title = new TextView(context);
    title.setTextColor(Color.WHITE);
    addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    state = new TextView(context);
    state.setTextColor(Color.WHITE);
    addView(state, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    TextView fullScreen = new TextView(context);
    fullScreen.setText("全屏");
    fullScreen.setTextColor(Color.WHITE);
    fullScreen.setPadding(24, 24, 24, 24);
    fullScreen.setOnClickListener(v -> {
      if (player.isFullScreen()) {
        player.exitFullScreen();
      } else {
        player.enterFullScreen();
      }
    });
    addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    setOnClickListener(v -> player.togglePlay());
  }

  public void setTitle(String title) {
    this.title.setText(title);
  }

  void setNiceVideoPlayer(NiceVideoPlayer player) {
    this.player = player;
  }

  void setState(String state) {
    this.state.setText(state);
  }
}
