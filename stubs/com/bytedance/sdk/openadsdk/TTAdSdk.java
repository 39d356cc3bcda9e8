// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class TTAdSdk {

  /** The SDK's error code for a request that got no ad. */
  public static final int NO_FILL = 20001;

  private static boolean initSuccess;

  private static final TTAdNative AD_NATIVE = new TTAdNative() {
    @Override
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
      post(() -> listener.onError(NO_FILL, "no fill"));
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
      post(() -> listener.onError(NO_FILL, "no fill"));
    }

    @Override
    public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
      post(() -> listener.onError(NO_FILL, "no fill"));
    }
  };

  private static final TTAdManager AD_MANAGER = context -> AD_NATIVE;

  /** Answers success on the main thread, as the SDK answers after its set-up. */
  public static void init(Context context, TTAdConfig config, InitCallback callback) {
    // The context and config are ignored, and fail is never called, unlike the Pangle SDK, which
    // can report a failed start through fail.
    post(() -> {
      initSuccess = true;
      callback.success();
    });
  }

  public static boolean isInitSuccess() {
    return initSuccess;
  }

  public static TTAdManager getAdManager() {
    return AD_MANAGER;
  }

  private static void post(Runnable runnable) {
    new Handler(Looper.getMainLooper()).post(runnable);
  }

  public interface InitCallback {
    void success();

    void fail(int code, String msg);
  }
}
