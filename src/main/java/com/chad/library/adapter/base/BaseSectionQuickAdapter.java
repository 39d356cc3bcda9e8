/*
 * Splits rows into section headers and normal items. The constructor registers the header layout
 * under type -99 and setNormalLayout registers the item layout under -100. Both bind paths send
 * header rows to convertHeader and every other row to the superclass's binding, turning the
 * adapter position into a data index by subtracting getHeaderLayoutCount.
 */
package com.chad.library.adapter.base;

import com.chad.library.adapter.base.entity.SectionEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * Multi-type adapter base class with a separate header layout (item type -99)
 * and a layout for the other items (item type -100).
 */
public abstract class BaseSectionQuickAdapter<T extends SectionEntity, VH extends BaseViewHolder>
    extends BaseMultiItemQuickAdapter<T, VH> {

  private final int headerLayoutResId;

  public BaseSectionQuickAdapter(int headerLayoutResId, List<T> data) {
    super(data);
    this.headerLayoutResId = headerLayoutResId;
    // Header rows use -99, the type SectionEntity.DefaultImpls.getItemType returns for items whose
    // isHeader() is true.
    addItemType(-99, headerLayoutResId);
  }

  public BaseSectionQuickAdapter(int headerLayoutResId, int layoutResId, List<T> data) {
    this(headerLayoutResId, data);
    // Chaining to the two-argument constructor means the header type is always registered before
    // the normal one.
    setNormalLayout(layoutResId);
  }

  @Override
  protected boolean isFixedViewType(int type) {
    // The header type is added to whatever the superclass already treats as fixed, so the
    // superclass's own fixed types stay fixed.
    return super.isFixedViewType(type)
        || type == -99;
  }

  @Override
  public void onBindViewHolder(VH helper, int position) {
    // With one adapter header view in front of the data, adapter position 3 reads data item 3 - 1
    // = 2.
    if (helper.getItemViewType() == -99) {
      // Header rows are bound by convertHeader, not by the superclass binding.
      convertHeader(helper, getItem(position - getHeaderLayoutCount()));
    } else {
      super.onBindViewHolder(helper, position);
    }
  }

  @Override
  public void onBindViewHolder(VH helper, int position,
      List<Object> payloads) {
    // An empty payload list means a full rebind. It goes through the two-argument overload, which
    // still sends header rows to convertHeader.
    if (payloads.isEmpty()) {
      onBindViewHolder(helper, position);
      return;
    }
    if (helper.getItemViewType() == -99) {
      // A header row with payloads gets the same index shift as a full bind, for example position
      // 3 with one header view reads item 2.
      convertHeader(helper, getItem(position - getHeaderLayoutCount()), payloads);
    } else {
      super.onBindViewHolder(helper, position, payloads);
    }
  }

  protected final void setNormalLayout(int layoutResId) {
    // -100 is the type SectionEntity.DefaultImpls.getItemType gives every non-header item. Without
    // calling setNormalLayout, those items have no layout, and onCreateDefViewHolder throws for them.
    addItemType(-100, layoutResId);
  }

  /**
   * Called for every full bind of a header row. Normal rows never reach it.
   */
  protected abstract void convertHeader(
      VH helper,
      T t
  );

  /**
   * Partial header updates arrive here. The default does nothing, so a header updated only by
   * payloads keeps its old content unless a subclass overrides this.
   */
  protected void convertHeader(
      VH helper,
      T t,
      List<Object> payloads
  ) {
  }
}
