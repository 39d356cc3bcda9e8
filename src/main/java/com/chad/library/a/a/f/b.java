package com.chad.library.a.a.f;

import android.view.View;

/**
 * Interface definition for a callback to be invoked
 */
public interface b {

  /**
   * Callback method to be invoked when an item has been clicked.
   *
   * @param adapter the adapter where the click happened
   * @param view the view within the item that was clicked
   * @param position the position of the view in the adapter
   */
  public abstract void a(
      com.chad.library.a.a.b adapter,
      View view,
      int position
  );
}
