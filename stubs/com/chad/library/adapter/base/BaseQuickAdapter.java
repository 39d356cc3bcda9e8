// Stand-in for BaseRecyclerViewAdapterHelper's BaseQuickAdapter: only the members the project's
// adapters use.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.util.AdapterUtilsKt;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base class: one layout per row (or one per view type in subclasses), a data list, an
 * empty view shown while the data is empty, and an item click listener.
 */
public abstract class BaseQuickAdapter<T, VH extends BaseViewHolder> extends RecyclerView.Adapter<VH> {

  public static final int EMPTY_VIEW = 0x10000555;

  private final int layoutResId;
  private List<T> data;
  private FrameLayout emptyLayout;
  private OnItemClickListener onItemClickListener;
  private RecyclerView recyclerView;

  public BaseQuickAdapter(int layoutResId) {
    this(layoutResId, null);
  }

  public BaseQuickAdapter(int layoutResId, List<T> data) {
    this.layoutResId = layoutResId;
    this.data = data == null ? new ArrayList<>() : data;
  }

  /**
   * Binds one data item to its row.
   */
  protected abstract void convert(VH holder, T item);

  public Context getContext() {
    return recyclerView.getContext();
  }

  public List<T> getData() {
    return data;
  }

  public T getItem(int position) {
    return data.get(position);
  }

  public int getItemPosition(T item) {
    return item != null && !data.isEmpty() ? data.indexOf(item) : -1;
  }

  /**
   * No header views are added in this stand-in, so data positions equal adapter positions.
   */
  public int getHeaderLayoutCount() {
    return 0;
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.onItemClickListener = listener;
  }

  /**
   * Replaces the rows with a copy of the given list (null clears them).
   */
  public void setList(List<T> list) {
    if (list == data) {
      return;
    }
    data.clear();
    if (list != null) {
      data.addAll(list);
    }
    notifyDataSetChanged();
  }

  public void remove(T item) {
    int index = data.indexOf(item);
    if (index == -1) {
      return;
    }
    data.remove(index);
    int internalPosition = index + getHeaderLayoutCount();
    notifyItemRemoved(internalPosition);
    if (data.isEmpty()) {
      notifyDataSetChanged();
    }
    notifyItemRangeChanged(internalPosition, data.size() - internalPosition);
  }

  /**
   * The view shown as the only row while the data is empty.
   */
  public void setEmptyView(View emptyView) {
    if (emptyLayout == null) {
      emptyLayout = new FrameLayout(emptyView.getContext());
    }
    ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
    emptyLayout.setLayoutParams(lp != null
        ? new ViewGroup.LayoutParams(lp.width, lp.height)
        : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    emptyLayout.removeAllViews();
    emptyLayout.addView(emptyView);
    notifyDataSetChanged();
  }

  private boolean hasEmptyView() {
    return emptyLayout != null && data.isEmpty();
  }

  protected int getDefItemViewType(int position) {
    return 0;
  }

  protected VH onCreateDefViewHolder(ViewGroup parent, int viewType) {
    return createBaseViewHolder(parent, layoutResId);
  }

  @SuppressWarnings("unchecked")
  protected VH createBaseViewHolder(ViewGroup parent, int layoutResId) {
    return (VH) new BaseViewHolder(AdapterUtilsKt.getItemView(parent, layoutResId));
  }

  /**
   * Fixed rows (the empty view, and in subclasses their headers) are not bound through convert and
   * take the full width of a grid.
   */
  protected boolean isFixedViewType(int type) {
    return type == EMPTY_VIEW;
  }

  @Override
  public int getItemCount() {
    return hasEmptyView() ? 1 : data.size() + getHeaderLayoutCount();
  }

  @Override
  public int getItemViewType(int position) {
    return hasEmptyView() ? EMPTY_VIEW : getDefItemViewType(position - getHeaderLayoutCount());
  }

  @SuppressWarnings("unchecked")
  @Override
  public VH onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == EMPTY_VIEW) {
      if (emptyLayout.getParent() instanceof ViewGroup) {
        ((ViewGroup) emptyLayout.getParent()).removeView(emptyLayout);
      }
      return (VH) new BaseViewHolder(emptyLayout);
    }
    final VH holder = onCreateDefViewHolder(parent, viewType);
    holder.itemView.setOnClickListener(v -> {
      int position = holder.getBindingAdapterPosition();
      if (position == RecyclerView.NO_POSITION || onItemClickListener == null) {
        return;
      }
      onItemClickListener.onItemClick(this, v, position - getHeaderLayoutCount());
    });
    return holder;
  }

  @Override
  public void onBindViewHolder(VH holder, int position) {
    if (!isFixedViewType(holder.getItemViewType())) {
      convert(holder, getItem(position - getHeaderLayoutCount()));
    }
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
    this.recyclerView = recyclerView;
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      final GridLayoutManager grid = (GridLayoutManager) manager;
      final GridLayoutManager.SpanSizeLookup defaultLookup = grid.getSpanSizeLookup();
      grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          return isFixedViewType(getItemViewType(position)) ? grid.getSpanCount() : defaultLookup.getSpanSize(position);
        }
      });
    }
  }
}
