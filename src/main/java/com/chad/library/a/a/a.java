package com.chad.library.a.a;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.util.List;

/**
 * Adapter base class that inflates a different layout for each item type,
 * using the layouts registered through {@link #U(int, int)}.
 */
public abstract class a<T extends com.chad.library.a.a.e.a, VH extends BaseViewHolder>
    extends b<T, VH> {

  // item type -> layout resource id, created on first use
  private final Lazy A =
      LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> new SparseIntArray());

  public a() {
    this(null);
  }

  public a(List<T> data) {
    super(0, data);
  }

  private SparseIntArray V() {
    return (SparseIntArray) A.getValue();
  }

  protected final void U(int type, int layoutResId) {
    V().put(type, layoutResId);
  }

  @Override
  protected int r(int position) {
    // The view type comes from each entity, so every type an item can return needs a matching U
    // registration.
    return p().get(position).getItemType();
  }

  @Override
  protected VH F(ViewGroup parent, int viewType) {
    // SparseIntArray returns 0 for a key that was never put, so 0 means the view type has no
    // layout. Register every item type with U before items of that type are shown.
    int layoutId = V().get(viewType);
    if ((layoutId != 0) == false) {
      throw new IllegalArgumentException(
          "ViewType: " + viewType + " found layoutResId\uff0cplease use addItemType() first!");
    }
    return m(parent, layoutId);
  }
}
