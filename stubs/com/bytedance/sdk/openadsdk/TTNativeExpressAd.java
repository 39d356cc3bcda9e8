// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTNativeExpressAd {

  void setSlideIntervalTime(int intervalTime);

  void setExpressInteractionListener(ExpressAdInteractionListener listener);

  DislikeInfo getDislikeInfo();

  void setDislikeDialog(TTDislikeDialogAbstract dialog);

  void render();

  interface ExpressAdInteractionListener {
    void onAdClicked(View view, int type);

    void onAdShow(View view, int type);

    void onRenderFail(View view, String msg, int code);

    void onRenderSuccess(View view, float width, float height);
  }
}
