// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {

  View getSplashView();

  int getInteractionType();

  void setSplashInteractionListener(AdInteractionListener listener);

  void setDownloadListener(TTAppDownloadListener listener);

  interface AdInteractionListener {
    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onAdSkip();

    void onAdTimeOver();
  }
}
