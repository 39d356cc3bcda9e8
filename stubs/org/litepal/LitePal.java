// Stand-in for LitePal (org.litepal, not served). The app keeps no LitePal tables, so initialize
// has nothing to set up.
package org.litepal;

import android.content.Context;

public final class LitePal {

  public static void initialize(Context context) {
  }
}
