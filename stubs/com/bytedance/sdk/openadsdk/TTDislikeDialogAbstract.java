// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served): init succeeds and
// every ad load answers "no fill" through the listener's onError.
package com.bytedance.sdk.openadsdk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Base of a custom dislike dialog: its content view is the subclass's layout.
 */
public abstract class TTDislikeDialogAbstract extends Dialog {

  public TTDislikeDialogAbstract(Context context) {
    super(context);
  }

  public abstract int getLayoutId();

  /**
   * No code here reads these ids, unlike the Pangle SDK, which fills the listed TTDislikeListViews
   * with the ad's dislike reasons.
   */
  public abstract int[] getTTDislikeListViewIds();

  public abstract ViewGroup.LayoutParams getLayoutParams();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ViewGroup.LayoutParams params = getLayoutParams();
    if (params != null) {
      setContentView(getLayoutInflater().inflate(getLayoutId(), null), params);
    } else {
      setContentView(getLayoutId());
    }
  }
}
