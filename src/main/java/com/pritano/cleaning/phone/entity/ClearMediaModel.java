package com.pritano.cleaning.phone.entity;

import com.chad.library.a.a.e.b;

public final class ClearMediaModel implements b {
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

    @Override
    public int getItemType() {
        return b.b_2.a(this);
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
