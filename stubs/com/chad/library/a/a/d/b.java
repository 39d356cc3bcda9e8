// Stand-in for BaseRecyclerViewAdapterHelper's BaseAnimation (com.chad.library.adapter.base.animation),
// kept under the name the project's own com.chad.library.a.a.d.a implements.
package com.chad.library.a.a.d;

import android.animation.Animator;
import android.view.View;

/**
 * An item animation: the animators to run on a row's view.
 */
public interface b {

  Animator[] a(View view);
}
