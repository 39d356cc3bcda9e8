/*
 * Home tab that shows available over total storage in one text view and turns six image buttons
 * into launchers for tool pages. The storage text is filled from a StorageUtil callback, both when
 * lazyLoadData runs and whenever a RefreshHomeMemoryEvent arrives on the main thread. Five buttons
 * start their activity directly from the click. The uninstall button only calls gateByLogin, and
 * the uninstall page itself is started from onAdAllowed. All view access goes through
 * getCachedView, whose id-to-view map is emptied in onDestroyView so a later root view is never
 * served the old root's children.
 */
package com.pritano.cleaning.phone.fragment;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.activity.ClearActivity;
import com.pritano.cleaning.phone.activity.CompressPicActivity;
import com.pritano.cleaning.phone.activity.CompressVidActivity;
import com.pritano.cleaning.phone.activity.ScanBigActivity;
import com.pritano.cleaning.phone.activity.ScanScreenshotActivity;
import com.pritano.cleaning.phone.activity.UninstallActivity;
import com.pritano.cleaning.phone.ads.BaseAdFragment;
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent;
import com.pritano.cleaning.phone.util.StorageUtil;

import kotlin.Pair;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The suppressed lint check covers the setText call in refreshMemoryInfo, which builds its text by
 * concatenation rather than from a string resource.
 */
@SuppressLint("SetTextI18n")
public final class HomeFragment extends BaseAdFragment {
    /**
     * Maps a view id, boxed as an Integer key, to the View found under the current root; it is
     * created on first lookup and emptied, not nulled, by clearViewCache.
     */
    private HashMap _$_findViewCache;

    /**
     * The TextView is looked up inside the callback, so it comes from whatever root is current
     * when the result arrives, not from the root present when the request was made.
     */
    private final void refreshMemoryInfo() {
        StorageUtil.getStorageInfo(getContext(), new StorageUtil.StorageInfoCallback() {
            @Override
            public final void onStorageInfo(String totalSize, String usedSize, String availSize, String systemSize) {
                TextView tv_memory = (TextView) HomeFragment.this.getCachedView(ViewIds.tv_memory);
                // Available comes first: with availSize "20GB" and totalSize "64GB" the label
                // reads "20GB/64GB"; usedSize and systemSize are not shown.
                tv_memory.setText(availSize + "/" + totalSize);
            }
        });
    }

    /**
     * EventBus calls this on the main thread, so the TextView can be touched without a thread
     * switch; it fires only while this instance is registered with the default bus.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public final void doRefreshHomeMemoryEvent(RefreshHomeMemoryEvent event) {
        refreshMemoryInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    /**
     * Click listeners are attached here, once per root view.
     */
    @Override
    protected void lazyLoadData() {
        refreshMemoryInfo();
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_clear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Fragment fragment = HomeFragment.this;
                // An empty Pair array means the started activity receives no extras.
                Pair[] pairs = new Pair[0];
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the click is handled.
                FragmentActivity activity = fragment.requireActivity();
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, ClearActivity.class, pairs);
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_compress_vid)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Fragment fragment = HomeFragment.this;
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = fragment.requireActivity();
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, CompressVidActivity.class, pairs);
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_compress_pic)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Fragment fragment = HomeFragment.this;
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = fragment.requireActivity();
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, CompressPicActivity.class, pairs);
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_scan_big)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Fragment fragment = HomeFragment.this;
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = fragment.requireActivity();
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, ScanBigActivity.class, pairs);
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_scan_screenshot)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Fragment fragment = HomeFragment.this;
                Pair[] pairs = new Pair[0];
                FragmentActivity activity = fragment.requireActivity();
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, ScanScreenshotActivity.class, pairs);
            }
        });
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_uninstall)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Unlike the other five buttons, this one starts no page here; it only hands the
                // fragment to gateByLogin.
                HomeFragment.onUninstallClick(HomeFragment.this);
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This runs after the parent's teardown, so the destroyed root's views are dropped and
        // later lookups search the new root.
        this.clearViewCache();
    }

    @Override
    protected void onAdAllowed() {
        // The uninstall page is started here rather than in its click listener, posted to the
        // button so the start runs on the UI thread after the current message.
        super.onAdAllowed();
        ((QMUIAlphaImageButton) getCachedView(ViewIds.btn_uninstall)).post(new Runnable() {
            @Override
            public final void run() {
                Fragment fragment = HomeFragment.this;
                Pair[] pairs = new Pair[0];
                // requireActivity is evaluated when the posted runnable runs, not when it was
                // posted.
                FragmentActivity activity = fragment.requireActivity();
                org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(activity, UninstallActivity.class, pairs);
            }
        });
    }

    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Returns null while there is no root view; that null is not cached, so a later call retries.
     * Under a live root the findViewById result is stored even when null, but a stored null reads
     * back as a miss and is searched again.
     */
    public View getCachedView(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static helper used by the uninstall listener; it forwards to gateByLogin on the given
     * fragment.
     */
    public static final void onUninstallClick(HomeFragment fragment) {
        fragment.gateByLogin();
    }
}
