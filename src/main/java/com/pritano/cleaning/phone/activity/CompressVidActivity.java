/*
 * Lists device videos through a VideoAdapter and opens CompressVidNextActivity for the tapped item
 * through an activity-result launcher. Loading waits for the MANAGE_EXTERNAL_STORAGE grant and
 * shows a loading dialog. When the videos arrive it replaces the adapter data and sets an
 * empty-state view. A RESULT_OK return from the next screen reloads the list.
 */
package com.pritano.cleaning.phone.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.adapter.VideoAdapter;
import com.pritano.cleaning.phone.entity.MediaModel;
import com.pritano.cleaning.phone.util.MediaQuery;
import com.pritano.cleaning.phone.util.PermissionUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.Sdk27PropertiesKt;

public final class CompressVidActivity extends BaseAdActivity {
    /**
     * Created in initViews before the permission request, because the load callback uses it.
     */
    private VideoAdapter adapter;
    /**
     * Filled lazily by findCachedView.
     */
    private HashMap viewCache;


    /**
     * Builds a fresh centered gray label on each load, used as the adapter's empty view.
     */
    private final View createEmptyView() {
        TextView view = new TextView(this);
        // The text sits in the middle of the list area.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setTypeface(Typeface.DEFAULT_BOLD);
        view.setGravity(Gravity.CENTER);
        // The Anko property helper sets the text color on the view.
        Sdk27PropertiesKt.setTextColor(view, Color.GRAY);
        view.setText("暂无视频");
        // The one-argument setTextSize uses scaled pixels, so this is 20sp.
        view.setTextSize(20.0F);
        return view;
    }

    /**
     * Shows the loading dialog, and the callback dismisses it before filling the adapter.
     */
    private final void loadVideos() {
        this.showLoading("正在加载");
        MediaQuery.loadVideos(this, new MediaQuery.MediaListCallback() {
            @Override
            public final void onMediaLoaded(ArrayList<MediaModel> it) {
                CompressVidActivity.this.dismissLoadingDialog();
                // setList replaces any earlier list, so a reload after RESULT_OK does not append.
                CompressVidActivity.this.adapter.setList(it);
                // BaseQuickAdapter shows this view only when the list is empty.
                CompressVidActivity.this.adapter.setEmptyView(CompressVidActivity.this.createEmptyView());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_compress_vid;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).setTitle("视频压缩");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                CompressVidActivity.this.finish();
            }
        });
        // Must exist before the item listener and the permission callback below, since both use
        // it.
        this.adapter = new VideoAdapter();
        // Registered during setup, before the activity is STARTED. Any result other than RESULT_OK
        // leaves the list as it is.
        final ActivityResultLauncher launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                if (it.getResultCode() == RESULT_OK) {
                    CompressVidActivity.this.loadVideos();
                }

            }
        });
        this.adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public final void onItemClick(BaseQuickAdapter<?, ?> quickAdapter, View view, int position) {
                // launcher is the result launcher registered just above, so the next screen's
                // RESULT_OK reloads this list.
                ActivityResultLauncher resultLauncher = launcher;
                CompressVidNextActivity.Factory factory = CompressVidNextActivity.launcher;
                CompressVidActivity activity = CompressVidActivity.this;
                // The item at the tapped position is cast to MediaModel and passed to the
                // factory's createIntent.
                Object item = activity.adapter.getItem(position);
                resultLauncher.launch(factory.createIntent(activity, (MediaModel) item));
            }
        });
        RecyclerView recyclerView = (RecyclerView) this.findCachedView(ViewIds.recycler_vid);
        // The layout manager is set before the adapter is attached.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView recyclerViewForAdapter = (RecyclerView) this.findCachedView(ViewIds.recycler_vid);
        recyclerViewForAdapter.setAdapter(this.adapter);
        // Videos load only after the grant, and loadVideos is the grant's only action.
        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                CompressVidActivity.this.loadVideos();
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
        this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.banner_container));
    }

    /**
     * Caches each id's view on first lookup. A null result is stored but looked up again on later
     * calls.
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
