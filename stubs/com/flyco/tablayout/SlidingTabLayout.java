// Stand-in for FlycoTabLayout's SlidingTabLayout (com.flyco.tablayout, not served): a row of title
// tabs; a tap switches the ViewPager and the selected tab follows the pager.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

public class SlidingTabLayout extends LinearLayout {

  public SlidingTabLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOrientation(HORIZONTAL);
  }

  public void setViewPager(ViewPager vp, String[] titles) {
    // Titles are not checked against the pager's page count, and an empty array just leaves no
    // tabs, unlike FlycoTabLayout, which throws IllegalStateException in either case.
    removeAllViews();
    for (int i = 0; i < titles.length; i++) {
      final int position = i;
      TextView tab = new TextView(getContext());
      tab.setText(titles[i]);
      tab.setGravity(Gravity.CENTER);
      tab.setOnClickListener(v -> vp.setCurrentItem(position));
      addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }
    vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        updateTabSelection(position);
      }
    });
    updateTabSelection(vp.getCurrentItem());
  }

  private void updateTabSelection(int position) {
    for (int i = 0; i < getChildCount(); i++) {
      TextView tab = (TextView) getChildAt(i);
      tab.setSelected(i == position);
      tab.setTextColor(i == position ? Color.BLACK : Color.GRAY);
      tab.setTypeface(i == position ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }
  }
}
