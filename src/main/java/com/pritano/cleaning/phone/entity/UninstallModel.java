/*
 * Holds what is shown for one installed app entry: an icon and title fixed at construction, plus a
 * package name and path filled in afterwards through setters.
 */
package com.pritano.cleaning.phone.entity;

import android.graphics.drawable.Drawable;

public final class UninstallModel {
    private final Drawable icon;
    private String packageName;
    private String path;
    private final String title;

    public UninstallModel(Drawable icon, String title) {
        this.icon = icon;
        this.title = title;
        // Starting these as empty strings rather than null lets the getters be used before the
        // setters run.
        this.packageName = "";
        this.path = "";
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setPackageName(String str) {
        this.packageName = str;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }
}
