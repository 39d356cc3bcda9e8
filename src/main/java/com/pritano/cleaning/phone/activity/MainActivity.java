/*
 * Main screen with a bottom tab bar for home and profile fragments bound to a non-swipeable pager,
 * plus ads when AdConfig.reviewMode is off. initViews builds the tabs before binding the pager,
 * and the binding keeps those hand-built tabs rather than adapter titles. Views are looked up
 * through an id-keyed cache.
 */
package com.pritano.cleaning.phone.activity;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.adapter.TabPagerAdapter;
import com.pritano.cleaning.phone.base.BaseFragment;
import com.pritano.cleaning.phone.fragment.HomeFragment;
import com.pritano.cleaning.phone.fragment.MineFragment;

import java.util.ArrayList;
import java.util.HashMap;

public final class MainActivity extends BaseAdActivity {


    /**
     * Cache for findCachedView, created on first lookup.
     */
    private HashMap _$_findViewCache;

    /**
     * The builder is shared, so each call overwrites its icons and text before building a tab.
     */
    private final QMUITab createTabItem(QMUITabBuilder builder, int normalRes, int selectedRes, String title) {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalRes));
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedRes));
        builder.setText(title);
        QMUITab tabItem = builder.build(this);
        return tabItem;
    }

    private final void setupPager() {
        ArrayList<BaseFragment> arrayList = new ArrayList<>();
        arrayList.add(new HomeFragment());
        arrayList.add(new MineFragment());

        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), arrayList));

        QMUIViewPager pager2 = (QMUIViewPager) findCachedView(ViewIds.pager);
        // A limit equal to the page count (2) keeps both fragments alive when switching tabs.
        pager2.setOffscreenPageLimit(arrayList.size());

        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).setupWithViewPager((QMUIViewPager) findCachedView(ViewIds.pager), false);
    }

    private final void setupTabSegment() {
        QMUIViewPager pager = (QMUIViewPager) findCachedView(ViewIds.pager);
        // Swiping is off, so pages change only through the tab bar.
        pager.setSwipeable(false);

        QMUITabBuilder builder = ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).tabBuilder();
        builder.setSelectedIconScale(1.0f);
        builder.setTextSize(com.qmuiteam.qmui.util.QMUIDisplayHelper.sp2px(this, 10), com.qmuiteam.qmui.util.QMUIDisplayHelper.sp2px(this, 10));
        builder.setColor(Color.parseColor("#949495"), Color.parseColor("#2C5CCB"));
        builder.setDynamicChangeIconColor(false);
        builder.skinChangeWithTintColor(false);

        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).addTab(createTabItem(builder, R.mipmap.tab_home_nor, R.mipmap.tab_home_sel, "首页"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).addTab(createTabItem(builder, R.mipmap.tab_mine_nor, R.mipmap.tab_mine_sel, "我的"));
        ((QMUITabSegment) findCachedView(ViewIds.tabSegment)).notifyDataChanged();
    }

    private final void setupAdBanner() {
        // When reviewMode is on (set by the launcher or by a failed SDK init), no ads are loaded
        // or shown.
        if (AdConfig.reviewMode) return;

        com.pritano.cleaning.phone.ads.AdManager.getInstance().setActivity(this);
        // false is passed to the full-screen load, and the activity is registered with AdManager
        // before it, then again before showing the banner in adContainer.
        com.pritano.cleaning.phone.ads.AdManager.getInstance().loadFullScreenAd(false);
        com.pritano.cleaning.phone.ads.AdManager.getInstance().setActivity(this);
        com.pritano.cleaning.phone.ads.AdManager.getInstance().showBannerAd((FrameLayout) findCachedView(ViewIds.adContainer));
        showAdThenProceed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // The fade animations are applied as the screen opens, matching the zero-animation finish
        // in LauncherActivity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        setupTabSegment();
        setupPager();
        setupAdBanner();
    }

    /**
     * Views are cached by id. A null result is stored too, but get returns null for it, so that id
     * is looked up again on the next call.
     */
    public View findCachedView(int i2) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }

        View view = (View) _$_findViewCache.get(Integer.valueOf(i2));
        if (view == null) {

            view = findViewById(i2);
            _$_findViewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }
}
