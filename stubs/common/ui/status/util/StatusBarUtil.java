// Stand-in for StatusBarUtil (common.ui.status.util, not served): light mode shows dark status-bar
// icons (for a light background), dark mode shows light ones.
package common.ui.status.util;

import android.app.Activity;
import android.view.View;

public final class StatusBarUtil {

  public static void setLightMode(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }

  public static void setDarkMode(Activity activity) {
    View decor = activity.getWindow().getDecorView();
    decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
  }
}
