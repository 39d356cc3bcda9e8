// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk.dislike;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of dislike reasons in a custom dislike dialog's layout.
 */
public class TTDislikeListView extends ListView {

  public TTDislikeListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
