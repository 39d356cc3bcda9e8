// Stand-in for com.qmuiteam:arch's QMUIFragment (not served): an androidx Fragment whose root view
// comes from onCreateView() and which is told through onViewCreated(View) once the view exists.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class QMUIFragment extends Fragment {

  protected abstract View onCreateView();

  protected void onViewCreated(View rootView) {
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return onCreateView();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewCreated(view);
  }
}
