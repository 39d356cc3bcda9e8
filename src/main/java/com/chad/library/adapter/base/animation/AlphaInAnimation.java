/*
 * Builds one linear fade-in animator per call for the view it is given and returns it as a
 * one-element array. The starting alpha is fixed when the object is built, by either constructor.
 */
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 透明度动画
 */
public final class AlphaInAnimation implements BaseAnimation {

  private final float startAlpha;

  /**
   * 动画会从透明度为 [startAlpha] 的状态变化到本来的不透明状态
   */
  public AlphaInAnimation(float startAlpha) {
    this.startAlpha = startAlpha;
  }

  public AlphaInAnimation(float startAlpha, int mask, DefaultConstructorMarker marker) {
    // When bit 1 of mask is set, startAlpha was not given, so the animation starts from 0 (fully
    // transparent). marker is ignored.
    this((mask & 1) != 0 ? 0.0f : startAlpha);
  }

  @Override
  public Animator[] animators(View view) {
    // Throws before any animator is built if view is null.
    Intrinsics.checkParameterIsNotNull(view, "view");
    // Animates alpha linearly from startAlpha to 1 over 300 ms. For example, startAlpha = 0.5 rises
    // by 0.5 in 300 ms.
    ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", startAlpha, 1f);
    Intrinsics.checkExpressionValueIsNotNull(animator, "animator");
    animator.setDuration(300L);
    animator.setInterpolator(new LinearInterpolator());
    // A fresh animator is created on every call, so each item view gets its own and none is shared
    // between views.
    return new Animator[]{
        animator,
    };
  }
}
