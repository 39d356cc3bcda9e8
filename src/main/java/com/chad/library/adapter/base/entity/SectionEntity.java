/*
 * Lets an item say whether it heads a section. DefaultImpls turns that answer into the item type
 * the multi-type adapter uses to pick a layout.
 */
package com.chad.library.adapter.base.entity;

/**
 * Entity that is either a header or a normal item.
 */
public interface SectionEntity extends MultiItemEntity {

  boolean isHeader();

  final class DefaultImpls {

    // item type: -99 for headers, -100 otherwise
    public static int getItemType(SectionEntity item) {
      // These values match the layouts BaseSectionQuickAdapter registers: -99 for the header and
      // -100 for the other items.
      return item.isHeader() ? -99 : -100;
    }
  }

  /**
   * Companion has only a private constructor and its single INSTANCE. It declares no other
   * members.
   */
  final class Companion {

    static final Companion INSTANCE = new Companion();

    private Companion() {
    }
  }
}
