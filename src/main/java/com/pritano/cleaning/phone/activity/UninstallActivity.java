/*
 * Screen with two tabs of UninstallFragment, built with arguments 0 and 1, shown in a ViewPager
 * that is driven by a SlidingTabLayout, plus a banner ad in the bottom container. Views come from
 * findCachedView, which caches each lookup by id.
 */
package com.pritano.cleaning.phone.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.adapter.TabPagerAdapter;
import com.pritano.cleaning.phone.base.BaseFragment;
import com.pritano.cleaning.phone.fragment.UninstallFragment;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.HashMap;

public final class UninstallActivity extends BaseAdActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_uninstall;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).setTitle("应用卸载");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topBar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                UninstallActivity.this.finish();
            }
        });
        FragmentManager fm = this.getSupportFragmentManager();
        // Fragment order sets tab order: position 0 pairs with the first label passed to
        // setViewPager and position 1 with the second, so both lists must change together.
        ArrayList fragments = CollectionsKt.arrayListOf(new BaseFragment[] {UninstallFragment.Factory.newInstance(0), UninstallFragment.Factory.newInstance(1)});
        TabPagerAdapter adapter = new TabPagerAdapter(fm, fragments);
        ViewPager viewPager = (ViewPager) this.findCachedView(ViewIds.vpUninstall);
        viewPager.setAdapter(adapter);
        ((SlidingTabLayout) this.findCachedView(ViewIds.tabLayout)).setViewPager(viewPager, new String[]{"已安装", "安装包"});
        // Runs last, after the tabs are set up. Through BaseAdActivity.showBannerAd it does
        // nothing in review mode, and it may also start an interstitial when AdConfig.downloadType
        // is not 0.
        this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.bannerContainer));
    }

    private HashMap viewCache;

    /**
     * Same lazy cache from id to View as in SimplePlayer; a null result is stored but is looked up
     * again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
