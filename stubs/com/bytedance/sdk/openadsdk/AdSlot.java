// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

/**
 * An ad request's settings; the stand-in fills no ads, so it keeps none of them.
 */
public final class AdSlot {

  private AdSlot() {
  }

  public static final class Builder {

    public Builder setCodeId(String codeId) {
      return this;
    }

    public Builder setExpressViewAcceptedSize(float width, float height) {
      return this;
    }

    public Builder setImageAcceptedSize(int width, int height) {
      return this;
    }

    public Builder setDownloadType(int downloadType) {
      return this;
    }

    public Builder setSupportDeepLink(boolean supportDeepLink) {
      return this;
    }

    public Builder setOrientation(int orientation) {
      return this;
    }

    public Builder setAdCount(int adCount) {
      return this;
    }

    public AdSlot build() {
      return new AdSlot();
    }
  }
}
