// Stand-in for BaseRecyclerViewAdapterHelper's BaseViewHolder: a RecyclerView.ViewHolder with
// cached view look-ups and the setters the app calls.
package com.chad.library.adapter.base.viewholder;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

  private final SparseArray<View> views = new SparseArray<>();

  public BaseViewHolder(View view) {
    super(view);
  }

  @SuppressWarnings("unchecked")
  public <T extends View> T getView(int viewId) {
    View view = views.get(viewId);
    // An id that is not in the row gives null here, and the setters below then throw
    // NullPointerException, unlike BaseRecyclerViewAdapterHelper, whose getView throws
    // IllegalStateException naming the missing id.
    if (view == null) {
      view = itemView.findViewById(viewId);
      views.put(viewId, view);
    }
    return (T) view;
  }

  public BaseViewHolder setText(int viewId, CharSequence value) {
    this.<TextView>getView(viewId).setText(value);
    return this;
  }

  public BaseViewHolder setImageResource(int viewId, int imageResId) {
    this.<ImageView>getView(viewId).setImageResource(imageResId);
    return this;
  }

  public BaseViewHolder setImageDrawable(int viewId, Drawable drawable) {
    this.<ImageView>getView(viewId).setImageDrawable(drawable);
    return this;
  }
}
