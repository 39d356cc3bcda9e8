/*
 * Scans external storage in a fixed chain and shows how many bytes could be cleaned in each
 * category. Photos come from MediaQuery first, then videos, then a recursive walk that finds large
 * files sharing a name. Each stage adds up its byte sum on a worker thread and starts the next
 * stage from that thread. Only the duplicate stage posts back to the UI thread, where it writes
 * the labels and clears the scanning flag. The three row listeners read the path lists through
 * static accessors to decide whether to open a cleaning screen.
 */
package com.pritano.cleaning.phone.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.pritano.cleaning.phone.App;
import com.pritano.cleaning.phone.R;
import com.pritano.cleaning.phone.ViewIds;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.entity.MediaModel;
import com.pritano.cleaning.phone.util.FileUtil;
import com.pritano.cleaning.phone.util.MediaQuery;
import com.pritano.cleaning.phone.util.PermissionUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;

@SuppressLint("SetTextI18n")
public final class ClearActivity extends BaseAdActivity {
    /**
     * Created on the first findCachedView call; maps view ids to views.
     */
    private HashMap viewCache;
    /**
     * Filled by scanPhotos. The duplicate walk reads it to skip files already counted as photos,
     * and PhotoClickListener reads its size.
     */
    private ArrayList<String> photoPaths = new ArrayList();
    private ArrayList<String> videoPaths = new ArrayList();
    /**
     * Files of at least 5 MB found by the walk. It is rebuilt on every duplicate stage and only
     * compared by name.
     */
    private final ArrayList<File> candidateFiles = new ArrayList();
    /**
     * Holds each path at most once, because of the contains checks. FileLaunchAction passes it to
     * the file cleaning screen.
     */
    private final ArrayList<String> duplicatePaths = new ArrayList();
    /**
     * Byte sums taken from MediaModel.getSizeV for photos and videos, and from
     * FileUtil.getFileSize for duplicates.
     */
    private long photoSize;
    private long videoSize;
    private long duplicateSize;
    /**
     * Reset only in onGranted. Each stage adds to it, so after a full chain it equals photoSize +
     * videoSize + duplicateSize.
     */
    private long totalSize;
    /**
     * Set while a chain runs, from onGranted until the duplicate stage has shown its totals.
     */
    private boolean scanning;

    /**
     * Every grant starts the whole chain unless one is still running, since both would share the
     * same lists and totals. The labels show 0B until the duplicate stage finishes.
     */
    private final void requestPermissionAndScan() {
        // The chain starts only from onGranted; this callback has no other branch.
        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted() {
                // A grant that arrives during a scan is dropped, not queued, so no second scan
                // follows when the first one ends.
                if (ClearActivity.this.scanning) {
                    return;
                }
                ClearActivity.this.scanning = true;
                ClearActivity.this.showLoading("正在整理");
                TextView textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_memory);
                textView.setText("0B");
                textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_clear_hint);
                textView.setText("正在整理...");
                textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_pic);
                textView.setText("0B");
                textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_vid);
                textView.setText("0B");
                textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_file);
                textView.setText("0B");
                // Reset here rather than in a stage, because all three stages add into this one
                // sum.
                ClearActivity.this.totalSize = 0L;
                // Sets off scanPhotos, then scanVideos, then scanDuplicates, each started by the
                // one before.
                ClearActivity.this.scanPhotos();
            }
        }, "android.permission.MANAGE_EXTERNAL_STORAGE");
    }

    /**
     * Runs the action only for a positive count. Otherwise it shows a tip on the top bar, for
     * example count 0 with type 照片 gives 暂无可清理照片.
     */
    private final void checkAndRun(int count, String type, Function0<Unit> action) {
        if (count > 0) {
            action.invoke();
        } else {
            this.showInfoTip((QMUITopBarLayout) this.findCachedView(ViewIds.topbar), "暂无可清理" + type);
        }

    }

    // Recursively collects visible files of at least 5 MB that are not already counted as photos or videos.
    private final void collectDuplicateCandidates(File dir) {
        // listFiles returns null for a non-directory or an unreadable directory, and that subtree
        // is then skipped.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File it : files) {
                if (it.exists()) {
                    String name = it.getName();
                    String prefix = ".";
                    // Dot-names and isHidden entries are both excluded, and hidden directories are
                    // not entered at all.
                    if (!name.startsWith(prefix) && !it.isHidden()) {
                        if (!it.isDirectory()) {
                            // Integer division by 1048576 truncates. A 5,242,879-byte file gives 4
                            // and is skipped, while 5,242,880 bytes gives 5 and passes.
                            if (!this.photoPaths.contains(it.getAbsolutePath()) && !this.videoPaths.contains(it.getAbsolutePath()) && it.length() / 1048576L >= 5L) {
                                this.candidateFiles.add(it);
                            }
                        } else {
                            this.collectDuplicateCandidates(it);
                        }
                    }
                }
            }
        }

    }

    private final void scanDuplicates() {
        // Cleared on the calling thread before the worker starts, so entries from an earlier run
        // never mix into this one.
        this.candidateFiles.clear();
        this.duplicatePaths.clear();
        this.duplicateSize = 0L;
        // Kotlin's thread(start, isDaemon, contextClassLoader, name, priority, block) starts at
        // once as a non-daemon thread. A priority of -1 leaves the default priority in place.
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                ClearActivity activity = ClearActivity.this;
                App app = App.getContext();
                // The walk starts at the app's external root directory.
                File rootDir = app.getExternalRootDir();
                activity.collectDuplicateCandidates(rootDir);
                Iterator outerIterator = ClearActivity.this.candidateFiles.iterator();

                // Files that share a name with another candidate are counted as duplicates.
                outerLoop:
                while (outerIterator.hasNext()) {
                    // Every candidate is compared with every other. Each matching pair is seen
                    // twice, as (A,B) and as (B,A), and the contains checks keep each path counted
                    // once.
                    File file1 = (File) outerIterator.next();
                    Iterator innerIterator = ClearActivity.this.candidateFiles.iterator();

                    // These nested loops exit only through continue outerLoop, once the inner
                    // iterator runs out.
                    while (true) {
                        File file2;
                        while (true) {
                            do {
                                if (!innerIterator.hasNext()) {
                                    continue outerLoop;
                                }

                                file2 = (File) innerIterator.next();
                            } while (file1.equals(file2));

                            // Only names are compared. For example, /a/x.mp4, /b/x.mp4 and
                            // /c/y.zip give two duplicate paths, and duplicateSize is the sum of
                            // both x.mp4 sizes.
                            if (file1.getName().equals(file2.getName())) {
                                long size;
                                if (!ClearActivity.this.duplicatePaths.contains(file1.getAbsolutePath())) {
                                    ClearActivity.this.duplicatePaths.add(file1.getAbsolutePath());
                                    size = FileUtil.getFileSize(file1);
                                    ClearActivity.this.duplicateSize = ClearActivity.this.duplicateSize + size;
                                    ClearActivity.this.totalSize = ClearActivity.this.totalSize + size;
                                }

                                if (!ClearActivity.this.duplicatePaths.contains(file2.getAbsolutePath())) {
                                    ClearActivity.this.duplicatePaths.add(file2.getAbsolutePath());
                                    size = FileUtil.getFileSize(file2);
                                    ClearActivity.this.duplicateSize = ClearActivity.this.duplicateSize + size;
                                    ClearActivity.this.totalSize = ClearActivity.this.totalSize + size;
                                }
                            }
                        }
                    }
                }

                // Views may only be touched on the main thread. scanning is cleared here, so any
                // grant before this point was ignored.
                ClearActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        ClearActivity.this.scanning = false;
                        ClearActivity.this.dismissLoadingDialog();
                        TextView textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_clear_hint);
                        textView.setText("当前可清理垃圾");
                        textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_pic);
                        textView.setText(FileUtil.formatSize(ClearActivity.this.photoSize));
                        textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_vid);
                        textView.setText(FileUtil.formatSize(ClearActivity.this.videoSize));
                        textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_file);
                        textView.setText(FileUtil.formatSize(ClearActivity.this.duplicateSize));
                        textView = (TextView) ClearActivity.this.findCachedView(ViewIds.tv_memory);
                        textView.setText(FileUtil.formatSize(ClearActivity.this.totalSize));
                    }
                });
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * Clears the photo list and sum, then asks MediaQuery for all images. The loop runs on its own
     * thread once the list arrives.
     */
    private final void scanPhotos() {
        this.photoPaths.clear();
        this.photoSize = 0L;
        MediaQuery.loadAllImages(this, new MediaQuery.MediaListCallback() {
            @Override
            public final void onMediaLoaded(final ArrayList<MediaModel> mediaList) {
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        for (MediaModel model : mediaList) {
                            ClearActivity.this.photoPaths.add(model.getPath());
                            ClearActivity.this.photoSize = ClearActivity.this.photoSize + model.getSizeV();
                            ClearActivity.this.totalSize = ClearActivity.this.totalSize + model.getSizeV();
                        }

                        // Videos are scanned next, so the walk later sees both media lists
                        // complete when it applies its exclusion.
                        ClearActivity.this.scanVideos();
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    /**
     * Works like scanPhotos, but for videos, and it continues the chain instead of starting it.
     */
    private final void scanVideos() {
        this.videoPaths.clear();
        this.videoSize = 0L;
        MediaQuery.loadVideos(this, new MediaQuery.MediaListCallback() {
            @Override
            public final void onMediaLoaded(final ArrayList<MediaModel> mediaList) {
                ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
                    @Override
                    public final Unit invoke() {
                        for (MediaModel model : mediaList) {
                            ClearActivity.this.videoPaths.add(model.getPath());
                            ClearActivity.this.videoSize = ClearActivity.this.videoSize + model.getSizeV();
                            ClearActivity.this.totalSize = ClearActivity.this.totalSize + model.getSizeV();
                        }

                        // The duplicate stage runs last because its filter reads both photoPaths
                        // and videoPaths.
                        ClearActivity.this.scanDuplicates();
                        return Unit.INSTANCE;
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).setTitle("手机存储清理");
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).addLeftBackImageButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                ClearActivity.this.finish();
            }
        });
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.btn_clean)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The clean button only calls the base class's gateByInterval and does not start a
                // scan here.
                ClearActivity.this.gateByInterval();
            }
        });
        ((QMUIAlphaImageButton) this.findCachedView(ViewIds.btn_clean)).post(new Runnable() {
            @Override
            public final void run() {
                // Posting on the button runs the permission request after the view hierarchy is
                // attached, not during setup.
                ClearActivity.this.requestPermissionAndScan();
            }
        });
        // Registered during setup because AndroidX requires registration before the activity is
        // STARTED. A screen that returns success triggers a full rescan.
        final ActivityResultLauncher launcher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public final void onActivityResult(ActivityResult it) {
                // Only RESULT_OK causes a rescan. Any other result leaves the totals and lists as
                // they were.
                if (it.getResultCode() == RESULT_OK) {
                    ClearActivity.this.requestPermissionAndScan();
                }

            }
        });
        ((LinearLayout) this.findCachedView(ViewIds.layout_pic)).setOnClickListener(new PhotoClickListener(this, launcher));
        ((LinearLayout) this.findCachedView(ViewIds.layout_vid)).setOnClickListener(new VideoClickListener(this, launcher));
        ((LinearLayout) this.findCachedView(ViewIds.layout_file)).setOnClickListener(new FileClickListener(this, launcher));
        // The banner goes into banner_container after all listeners are set.
        this.showBannerAd((FrameLayout) this.findCachedView(ViewIds.banner_container));
    }

    @Override
    protected void onAdAllowed() {
        // Also starts a scan once ads are allowed. While a scan is running, the scanning flag
        // makes this a no-op.
        super.onAdAllowed();
        ((QMUITopBarLayout) this.findCachedView(ViewIds.topbar)).post(new Runnable() {
            @Override
            public final void run() {
                ClearActivity.this.requestPermissionAndScan();
            }
        });
    }

    /**
     * Looks a view up once and caches it. A null from findViewById is stored, but get then returns
     * null again, so that lookup repeats each time.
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

    /**
     * A static bridge that lets the listener classes reach the private checkAndRun.
     */
    public static final void runOrWarn(ClearActivity activity, int count, String type, Function0<Unit> action) {
        activity.checkAndRun(count, type, action);
    }

    /**
     * Returns the same list the scan fills, so a click sees whatever it holds at that moment.
     */
    public static final ArrayList getDuplicatePaths(ClearActivity activity) {
        return activity.duplicatePaths;
    }

    public static final ArrayList getPhotoPaths(ClearActivity activity) {
        return activity.photoPaths;
    }

    public static final ArrayList getVideoPaths(ClearActivity activity) {
        return activity.videoPaths;
    }
}
