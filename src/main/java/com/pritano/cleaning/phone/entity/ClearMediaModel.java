/*
 * Represents one row of a sectioned list, either a header or a content entry, each holding a
 * single string. The Companion factories fix the header flag, and the list library reads isHeader
 * to tell the two kinds of row apart.
 */
package com.pritano.cleaning.phone.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

public final class ClearMediaModel implements SectionEntity {
    public static final Companion Companion = new Companion();
    private final String content;
    private final boolean isHeader;

    public ClearMediaModel(boolean isHeader, String content) {
        this.isHeader = isHeader;
        this.content = content;
    }

    public final String getContent() {
        return this.content;
    }

    /**
     * Delegates to the library's default implementation, which derives the row type from isHeader.
     */
    @Override
    public int getItemType() {
        return SectionEntity.DefaultImpls.getItemType(this);
    }

    @Override
    public boolean isHeader() {
        return this.isHeader;
    }

    public static final class Companion {
        private Companion() {
        }

        public final ClearMediaModel initTitle(String title) {
            return new ClearMediaModel(true, title);
        }

        public final ClearMediaModel initContent(String content) {
            return new ClearMediaModel(false, content);
        }
    }
}
