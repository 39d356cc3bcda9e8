package com.chad.library.adapter.base.listener;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

/**
 * Interface definition for a callback to be invoked
 */
public interface OnItemChildClickListener {

  /**
   * Callback method to be invoked when a child view of an item has been clicked.
   *
   * @param adapter the adapter where the click happened
   * @param view the view within the item that was clicked
   * @param position the position of the view in the adapter
   */
  void onItemChildClick(
      BaseQuickAdapter<?, ?> adapter,
      View view,
      int position
  );
}
