// Stand-in for com.qmuiteam:arch's QMUISwipeBackActivityManager (not served). Swipe-back is not
// part of this stand-in, so init has nothing to set up.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class QMUISwipeBackActivityManager {

  public static void init(Application application) {
  }
}
