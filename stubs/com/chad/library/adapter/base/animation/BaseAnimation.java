// Stand-in for BaseRecyclerViewAdapterHelper's BaseAnimation, which the project's own
// AlphaInAnimation implements.
package com.chad.library.adapter.base.animation;

import android.animation.Animator;
import android.view.View;

/**
 * An item animation: the animators to run on a row's view.
 */
public interface BaseAnimation {

  Animator[] animators(View view);
}
