// Stand-in for Umeng's MobclickAgent (com.umeng.analytics, not served): analytics do nothing here.
package com.umeng.analytics;

public final class MobclickAgent {

  public static void setPageCollectionMode(PageMode mode) {
  }

  public enum PageMode {
    AUTO
  }
}
