package com.chad.library.a.a;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Multi-type adapter base class with a separate header layout (item type -99)
 * and an optional footer layout (item type -100).
 */
public abstract class c<T extends com.chad.library.a.a.e.b, VH extends BaseViewHolder>
    extends a<T, VH> {

  private final int B;

  public c(int headerLayoutResId, List<T> data) {
    super(data);
    this.B = headerLayoutResId;
    // Header rows use -99, the type b_2.a returns for items whose isHeader() is true.
    U(-99, headerLayoutResId);
  }

  public c(int headerLayoutResId, int footerLayoutResId, List<T> data) {
    this(headerLayoutResId, data);
    Y(footerLayoutResId);
  }

  @Override
  protected boolean C(int type) {
    return super.C(type)
        || type == -99;
  }

  @Override
  public void onBindViewHolder(VH helper, int position) {
    if (helper.getItemViewType() == -99) {
      // Header rows are bound by W, not by the superclass binding.
      W(helper, x(position - u()));
    } else {
      super.onBindViewHolder(helper, position);
    }
  }

  @Override
  public void onBindViewHolder(VH helper, int position,
      List<Object> payloads) {
    // An empty payload list means a full rebind. It goes through the two-argument overload, which
    // still sends header rows to W.
    if (payloads.isEmpty()) {
      onBindViewHolder(helper, position);
      return;
    }
    if (helper.getItemViewType() == -99) {
      X(helper, x(position - u()), payloads);
    } else {
      super.onBindViewHolder(helper, position, payloads);
    }
  }

  protected final void Y(int footerLayoutResId) {
    // -100 is also the type b_2.a gives every non-header item. Without calling Y, those items have
    // no layout, and F throws for them.
    U(-100, footerLayoutResId);
  }

  protected abstract void W(
      VH helper,
      T t
  );

  protected void X(
      VH helper,
      T t,
      List<Object> payloads
  ) {
  }
}
