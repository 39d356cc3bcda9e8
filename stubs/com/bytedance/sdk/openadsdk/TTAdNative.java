// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import java.util.List;

public interface TTAdNative {

  void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout);

  void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

  void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

  interface SplashAdListener {
    void onError(int code, String message);

    void onTimeout();

    void onSplashAdLoad(TTSplashAd ad);
  }

  interface FullScreenVideoAdListener {
    void onError(int code, String message);

    void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

    void onFullScreenVideoCached();

    void onFullScreenVideoCached(TTFullScreenVideoAd ad);
  }

  interface NativeExpressAdListener {
    void onError(int code, String message);

    void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
  }
}
