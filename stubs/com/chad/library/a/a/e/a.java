// Stand-in for BaseRecyclerViewAdapterHelper's MultiItemEntity (com.chad.library.adapter.base.entity),
// kept under the name the project's own com.chad.library.a.a.* classes use.
package com.chad.library.a.a.e;

/**
 * An item that tells the adapter which view type it is.
 */
public interface a {

  int getItemType();
}
