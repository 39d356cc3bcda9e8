// Stand-in for NiceVideoPlayer's NiceVideoPlayerManager (com.xiao.nicevideoplayer, not served):
// keeps the player that is playing, so it can be released.
package com.xiao.nicevideoplayer;

public final class NiceVideoPlayerManager {

  private static NiceVideoPlayerManager instance;
  private NiceVideoPlayer currentPlayer;

  private NiceVideoPlayerManager() {
  }

  public static synchronized NiceVideoPlayerManager instance() {
    if (instance == null) {
      instance = new NiceVideoPlayerManager();
    }
    return instance;
  }

  public void setCurrentNiceVideoPlayer(NiceVideoPlayer player) {
    if (currentPlayer != player) {
      releaseNiceVideoPlayer();
      currentPlayer = player;
    }
  }

  public void releaseNiceVideoPlayer() {
    if (currentPlayer != null) {
      currentPlayer.release();
      currentPlayer = null;
    }
  }
}
