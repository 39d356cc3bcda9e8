/*
 * Maps each item's own type to its own layout. getDefItemViewType asks the entity for its type,
 * and onCreateDefViewHolder looks that type up in a lazily built table and inflates the layout it
 * finds. The table is filled only through addItemType, so a subclass must register every type
 * before the first view holder of that type is created.
 */
package com.chad.library.adapter.base;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

import java.util.List;

/**
 * Adapter base class that inflates a different layout for each item type,
 * using the layouts registered through {@link #addItemType(int, int)}.
 */
public abstract class BaseMultiItemQuickAdapter<T extends MultiItemEntity, VH extends BaseViewHolder>
    extends BaseQuickAdapter<T, VH> {

  // item type -> layout resource id, created on first use
  private final Lazy<SparseIntArray> layouts =
      LazyKt.lazy(LazyThreadSafetyMode.NONE, () -> new SparseIntArray());

  public BaseMultiItemQuickAdapter() {
    this(null);
  }

  public BaseMultiItemQuickAdapter(List<T> data) {
    // The superclass gets 0 as its layout id because onCreateDefViewHolder below picks the layout
    // per view type instead.
    super(0, data);
  }

  private SparseIntArray getLayouts() {
    // The lazy value is created with LazyThreadSafetyMode.NONE, so the first getValue takes no
    // lock; two threads calling it together could each build a table.
    return layouts.getValue();
  }

  protected final void addItemType(int type, int layoutResId) {
    // Registering the same type twice keeps only the last layout id, because SparseIntArray.put
    // overwrites the existing key.
    getLayouts().put(type, layoutResId);
  }

  @Override
  protected int getDefItemViewType(int position) {
    // The view type comes from each entity, so every type an item can return needs a matching
    // addItemType registration.
    return getData().get(position).getItemType();
  }

  @Override
  protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
    // SparseIntArray returns 0 for a key that was never put, so 0 means the view type has no
    // layout. Register every item type with addItemType before items of that type are shown.
    int layoutId = getLayouts().get(viewType);
    if (layoutId == 0) {
      throw new IllegalArgumentException(
          "ViewType: " + viewType + " found layoutResId\uff0cplease use addItemType() first!");
    }
    return createBaseViewHolder(parent, layoutId);
  }
}
