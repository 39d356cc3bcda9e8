/*
 * Inflates an item layout against its parent, taking the parent's context and its layout params.
 * The Intrinsics checks throw early if the parent or the inflated view is null.
 */
package com.chad.library.adapter.base.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

/**
 * 从[parent][layoutResId]开辟一个[View]
 */
public final class AdapterUtilsKt {

  public static final View getItemView(ViewGroup parent, int layoutResId) {
    Intrinsics.checkParameterIsNotNull(parent, "$this$getItemView");
    // attachToRoot is false. The parent supplies layout params, but the view is not added to it;
    // the caller attaches it.
    View inflate = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
    Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(this\u2026layoutResId, this, false)");
    return inflate;
  }
}
