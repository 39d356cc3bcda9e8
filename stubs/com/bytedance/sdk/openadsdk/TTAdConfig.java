// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

/**
 * The SDK settings; the stand-in fills no ads, so it keeps none of them.
 */
public final class TTAdConfig {

  private TTAdConfig() {
  }

  public static final class Builder {

    public Builder appId(String appId) {
      return this;
    }

    public Builder directDownloadNetworkType(int... networkTypes) {
      return this;
    }

    public Builder useTextureView(boolean useTextureView) {
      return this;
    }

    public Builder allowShowNotify(boolean allowShowNotify) {
      return this;
    }

    public Builder debug(boolean debug) {
      return this;
    }

    public Builder supportMultiProcess(boolean supportMultiProcess) {
      return this;
    }

    public Builder needClearTaskReset(String... activities) {
      return this;
    }

    public TTAdConfig build() {
      return new TTAdConfig();
    }
  }
}
