// Stand-in for com.qmuiteam:arch's QMUISwipeBackActivityManager (not served). Swipe-back is not
// part of this stand-in; init only keeps the single instance, as the real one does.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

  private static QMUISwipeBackActivityManager instance;

  private QMUISwipeBackActivityManager() {
  }

  public static void init(Application application) {
    if (instance == null) {
      instance = new QMUISwipeBackActivityManager();
    }
  }
}
