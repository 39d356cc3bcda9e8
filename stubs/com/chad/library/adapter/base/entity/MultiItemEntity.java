// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity, which the project's own
// multi-type adapter and SectionEntity use.
package com.chad.library.adapter.base.entity;

/**
 * An item that tells the adapter which view type it is.
 */
public interface MultiItemEntity {

  int getItemType();
}
