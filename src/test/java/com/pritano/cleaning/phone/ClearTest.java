/*
 * Robolectric tests for the storage-cleaning screens. Each test creates files of chosen sizes
 * under the app's external root, or media entries through MediaStoreFake, then opens an activity
 * through a tracked controller. It waits for that activity's background scan to fill views or
 * adapters, then clicks rows and buttons and checks dialog text, started intents and what is left
 * on disk. setUp forces review mode on, grants storage permission, registers the fake media store
 * and subscribes this instance to EventBus, so every finished delete is recorded in refreshes.
 * tearDown destroys the opened controllers, restores review mode and logs out, so no state carries
 * into the next test.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritano.cleaning.phone.activity.ClearActivity;
import com.pritano.cleaning.phone.activity.ClearFileActivity;
import com.pritano.cleaning.phone.activity.ClearMediaActivity;
import com.pritano.cleaning.phone.activity.ScanBigActivity;
import com.pritano.cleaning.phone.activity.ScanScreenshotActivity;
import com.pritano.cleaning.phone.adapter.ClearFileAdapter;
import com.pritano.cleaning.phone.adapter.ClearMediaAdapter;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.entity.ClearMediaModel;
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.user.UserSession;
import com.pritano.cleaning.phone.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ClearTest {
    /**
     * Sets the file's length with RandomAccessFile.setLength instead of writing data, which keeps
     * multi-gigabyte files cheap to create. Parent folders are made first, and an existing file at
     * that path is resized to the new length.
     */
    private static File file(String path, long length) throws IOException {
        File file = new File(App.getContext().getExternalRootDir(), path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }

    /**
     * Measures and lays out the list at a fixed 1080 by 4000 pixels so the RecyclerView binds view
     * holders without a real window. A position that does not fit in that height has no holder,
     * and the call then throws a NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Gathers each row's content in adapter order, so date headers and paths can be compared as a
     * single list.
     */
    private static List<String> contents(ClearMediaAdapter adapter) {
        List<String> out = new ArrayList<>();
        adapter.getData().forEach(model -> out.add(model.getContent()));
        return out;
    }

    private static File image(String dir, String name, long modified) throws IOException {
        return MediaStoreFake.jpeg(new File(App.getContext().getExternalRootDir(), dir), name, modified);
    }

    /**
     * Uses the same yyyy-MM-dd pattern and default locale as the expected date headers, so the day
     * matches whatever time zone the test runs in.
     */
    private static String day(File file) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(file.lastModified());
    }

    /**
     * Clicks the view, lets pending work run through idle, and returns the shown dialog text so
     * the caller can check which prompt appeared.
     */
    private static String press(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
        return dialogTexts();
    }

    /**
     * Keeps the AdConfig.reviewMode value found before the test, so tearDown can put it back.
     */
    private boolean review;
    /**
     * Filled by onRefresh with one entry per completed delete; tests wait on its size to know a
     * background delete has finished.
     */
    private final List<Object> refreshes = new ArrayList<>();
    /**
     * Every controller created by open, so tearDown can destroy each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Subscribe
    public void onRefresh(RefreshHomeMemoryEvent event) {
        refreshes.add(event);
    }

    @Before
    public void setUp() {
        // The old value must be read before it is overwritten, or tearDown would restore true
        // instead of the real value.
        review = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        MediaStoreFake.register();
        // Registering before any activity opens ensures no RefreshHomeMemoryEvent is missed; a
        // missed event would leave the waits on refreshes unsatisfied.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        for (ActivityController<?> controller : opened) {
            controller.destroy();
        }
        AdConfig.reviewMode = review;
        // Undoes becomeVip, which some tests call, so the next test starts without a VIP user.
        UserSession.getInstance().logout();
    }

    /**
     * setup() takes the activity through create, start and resume before it is returned. The
     * intent may be null, which one test uses to check that a screen closes itself.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits until the total-size text equals the expected string, then also checks the hint text
     * that is shown once a scan has finished.
     */
    private static void scanned(ClearActivity clear, String total) {
        waitUntil(() -> total.equals(text(clear, ViewIds.tv_memory)));
        assertEquals(total, text(clear, ViewIds.tv_memory));
        assertEquals("当前可清理垃圾", text(clear, ViewIds.tv_clear_hint));
    }

    /**
     * Saves a user with isVip set to 1. The gated tests use it: without it, a delete attempt
     * starts RegisterActivity instead of asking for confirmation.
     */
    static void becomeVip() {
        User vip = new User();
        vip.setUsername("vip");
        vip.setIsVip(1);
        UserSession.getInstance().saveUser(vip);
    }

    @Test
    public void overviewSumsPhotosVideosSameNamedFilesAndRescans() throws IOException {
        // Sizes are photo 3MB, video 10MB and two same-named x.bin files of 6MB each. So the
        // expected total is 3 + 10 + 12 = 25MB, and the file category shows 12MB.
        File photo = file("DCIM/Camera/p.jpg", 3 << 20);
        file("Movies/v.mp4", 10 << 20);
        File first = file("Download/x.bin", 6 << 20);
        File second = file("Documents/x.bin", 6 << 20);
        ClearActivity clear = open(ClearActivity.class, null);
        scanned(clear, "25.00MB");
        assertEquals("3.00MB", text(clear, ViewIds.tv_pic));
        assertEquals("10.00MB", text(clear, ViewIds.tv_vid));
        assertEquals("12.00MB", text(clear, ViewIds.tv_file));

        // getNextStartedActivity takes intents off in start order, so each row's click is checked
        // before the next row is clicked.
        clear.findViewById(ViewIds.layout_pic).performClick();
        assertEquals("照片", shadowOf(clear).getNextStartedActivity().getStringExtra("Title"));
        clear.findViewById(ViewIds.layout_vid).performClick();
        Intent videos = shadowOf(clear).getNextStartedActivity();
        assertEquals(ClearMediaActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals("视频", videos.getStringExtra("Title"));
        clear.findViewById(ViewIds.layout_file).performClick();
        Intent files = shadowOf(clear).getNextStartedActivity();
        assertEquals(ClearFileActivity.class.getName(), files.getComponent().getClassName());
        assertEquals(new HashSet<>(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath())),
                new HashSet<>(files.getStringArrayListExtra("Data")));

        // After deleting the photo, delivering RESULT_OK from the video screen triggers a rescan:
        // 25 − 3 = 22MB, and the photo category drops to 0B.
        photo.delete();
        shadowOf(clear).receiveResult(videos, Activity.RESULT_OK, null);
        scanned(clear, "22.00MB");
        assertEquals("0B", text(clear, ViewIds.tv_pic));

        // With one x.bin deleted, the other has no same-named partner, so both leave the file
        // total: 22 − 12 = 10MB, the video alone. With no candidate files, tapping the file row
        // starts nothing and shows a dialog instead.
        second.delete();
        clear.findViewById(ViewIds.btn_clean).performClick();
        scanned(clear, "10.00MB");
        assertEquals("0B", text(clear, ViewIds.tv_file));
        clear.findViewById(ViewIds.layout_file).performClick();
        idle();
        assertNull(shadowOf(clear).getNextStartedActivity());
        assertTrue(dialogTexts().contains("暂无可清理文件"));
    }

    @Test
    public void aScanAskedForWhileOneRunsIsDroppedAndFilesPastTwoGiBCountWhole() throws IOException {
        // Each file is 3GiB, beyond the int limit of 2^31 − 1 bytes. The expected 6.00GB is 2 ×
        // 3GiB added without wrap-around, both in the total and in the file category.
        file("Download/x.bin", 3L << 30);
        file("Documents/x.bin", 3L << 30);
        ClearActivity clear = open(ClearActivity.class, null);
        scanned(clear, "6.00GB");
        // The second click arrives while the first rescan is still running and is expected to be
        // ignored. So only two loading dialogs are ever shown: one for the initial scan and one
        // for this rescan.
        clear.findViewById(ViewIds.btn_clean).performClick();
        clear.findViewById(ViewIds.btn_clean).performClick();
        idle();
        scanned(clear, "6.00GB");
        assertEquals("6.00GB", text(clear, ViewIds.tv_file));
        assertEquals("a 正在整理 loading for each of two scans", 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void sameNamedFilesNeedFiveMiBAVisiblePathAndAPartnerOutsideTheMedia() throws IOException {
        // Expected matches are x.bin at 7MB in Download and in the nested Documents/a, and w.bin
        // at exactly 5 × 1048576 bytes in Download and Music. Together they give 14 + 10 = 24MB.
        List<String> expected = new ArrayList<>();
        for (String path : new String[]{"Download/x.bin", "Documents/a/x.bin", "Download/w.bin", "Music/w.bin"}) {
            expected.add(file(path, path.contains("w.bin") ? 5 << 20 : 7 << 20).getAbsolutePath());
        }
        // These pairs are expected to be rejected: z.bin is one byte under 5MiB; y.bin's partner
        // sits in the hidden .cache folder; .q.bin has a hidden name; v.mp4's partner is in
        // Movies.
        file("Download/z.bin", (5 << 20) - 1);
        file("Music/z.bin", (5 << 20) - 1);
        file("Download/y.bin", 8 << 20);
        file(".cache/y.bin", 8 << 20);
        file("Download/.q.bin", 8 << 20);
        file("Music/.q.bin", 8 << 20);
        file("Movies/v.mp4", 6 << 20);
        file("Download/v.mp4", 6 << 20);
        ClearActivity clear = open(ClearActivity.class, null);
        // The 36MB total is the 24MB of same-named files plus 12MB from the two v.mp4 copies,
        // which are counted outside the file category.
        scanned(clear, "36.00MB");
        assertEquals("24.00MB", text(clear, ViewIds.tv_file));
        clear.findViewById(ViewIds.layout_file).performClick();
        assertEquals(new HashSet<>(expected),
                new HashSet<>(shadowOf(clear).getNextStartedActivity().getStringArrayListExtra("Data")));
    }

    @Test
    public void clearMediaDeletesSelectedPhotosGroupedByDate() throws IOException {
        // old is much earlier than the others. new1 and new2 are one second apart in different
        // folders and are expected under one date header. That header comes first with new1 before
        // new2, followed by old's header and old.
        File old = image("DCIM/Camera", "old.jpg", 1673352000000L);
        File new1 = image("DCIM/Camera", "new1.jpg", 1678017601000L);
        File new2 = image("Pictures", "new2.jpg", 1678017600000L);
        ClearMediaActivity media = open(ClearMediaActivity.class,
                ClearMediaActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "照片"));
        RecyclerView list = media.findViewById(ViewIds.recycler_clear);
        ClearMediaAdapter adapter = (ClearMediaAdapter) list.getAdapter();
        waitUntil(() -> adapter.getItemCount() > 0);
        List<String> rest = Arrays.asList(day(new1), new1.getPath(), new2.getPath());
        assertEquals(Arrays.asList(rest.get(0), rest.get(1), rest.get(2), day(old), old.getPath()), contents(adapter));

        // Pressing delete with nothing selected only shows a prompt. Row 4 is old, the last row,
        // so selecting it leaves the first date group untouched.
        assertTrue(press(media, ViewIds.btn_delete).contains("您还未选择照片"));
        row(list, 4).performClick();
        assertTrue(press(media, ViewIds.btn_delete).contains("确定删除选中照片？"));
        clickInDialog("确定");
        // The first RefreshHomeMemoryEvent marks the end of the background delete. Old's now-empty
        // header is removed along with it, and RESULT_OK is set so the overview rescans when the
        // user returns.
        waitUntil(() -> !refreshes.isEmpty());
        assertTrue(!old.exists() && new1.exists() && new2.exists());
        assertEquals(rest, contents(adapter));
        assertEquals(Activity.RESULT_OK, shadowOf(media).getResultCode());

        // The select-all control is found by its text, which switches after the click. The second
        // delete empties the list, shows the empty-state text and posts a second refresh event.
        TextView all = (TextView) findText(media.getWindow().getDecorView(), "全选");
        all.performClick();
        assertEquals("取消全选", all.getText().toString());
        press(media, ViewIds.btn_delete);
        clickInDialog("确定");
        waitUntil(() -> refreshes.size() == 2);
        assertFalse(new1.exists() || new2.exists());
        assertTrue(texts(media).contains("暂无照片"));
    }

    @Test
    public void clearFileDeletesSelectedFilesAndClosesWithoutData() throws IOException {
        // Three 10-byte same-named files are passed to the screen as paths. It lists one row per
        // path without scanning.
        File first = file("Download/x.bin", 10);
        File second = file("Documents/x.bin", 10);
        File third = file("Music/x.bin", 10);
        ClearFileActivity files = open(ClearFileActivity.class, ClearFileActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(first.getPath(), second.getPath(), third.getPath()))));
        RecyclerView list = files.findViewById(ViewIds.recycler_clear);
        assertEquals(3, list.getAdapter().getItemCount());
        assertNotNull(findText(row(list, 0), "x.bin"));

        // With nothing selected, delete only prompts. After row 0 is selected and confirmed, only
        // that file is removed and two rows remain.
        assertTrue(press(files, ViewIds.btn_delete).contains("您还未选择文件"));
        row(list, 0).performClick();
        assertTrue(press(files, ViewIds.btn_delete).contains("确定删除选中文件？"));
        clickInDialog("确定");
        waitUntil(() -> !refreshes.isEmpty());
        assertTrue(!first.exists() && second.exists() && third.exists());
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(files).getResultCode());

        // picker_all selects both remaining rows; once they are deleted, the empty-state text
        // appears.
        files.findViewById(ViewIds.picker_all).performClick();
        press(files, ViewIds.btn_delete);
        clickInDialog("确定");
        waitUntil(() -> refreshes.size() == 2);
        assertFalse(second.exists() || third.exists());
        assertTrue(texts(files).contains("暂无相似文件"));

        // A null intent or an empty path list makes the screen finish during setup.
        assertTrue(open(ClearFileActivity.class, null).isFinishing());
        assertTrue(open(ClearFileActivity.class, ClearFileActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), new ArrayList<>())).isFinishing());
    }

    @Test
    public void deletingSelectedMediaDropsEmptiedDateHeaders() {
        // Strings starting with # become header rows, giving positions 0 #d1, 1 a, 2 b, 3 #d2, 4
        // c, 5 #d3, 6 d, 7 e, 8 #d4, 9 f.
        ClearMediaAdapter adapter = new ClearMediaAdapter();
        List<ClearMediaModel> rows = new ArrayList<>();
        for (String content : "#d1 a b #d2 c #d3 d e #d4 f".split(" ")) {
            rows.add(new ClearMediaModel(content.startsWith("#"), content));
        }
        adapter.setList(rows);
        // Clicking positions 1, 2, 4, 6 and 9 selects a, b, c, d and f. After the delete, #d1, #d2
        // and #d4 have no rows left and are dropped, leaving #d3 and e.
        for (int position : new int[]{1, 2, 4, 6, 9}) {
            adapter.onItemClick(adapter, null, position);
        }
        adapter.deleteSelected();
        assertEquals(Arrays.asList("#d3", "e"), contents(adapter));
        // Select-all over what remains is expected to return true and count one item, so header
        // rows are not counted as selectable.
        assertTrue(adapter.toggleSelectAll());
        assertEquals(1, adapter.getSelectedCount());
    }

    @Test
    public void formatSizeSwitchesUnitAtEachPowerOf1024() {
        // Zero prints as 0B with no decimals; every other value gets two decimals. The unit steps
        // up only once a size reaches 1024 of the current unit. So 1048575 bytes stays in KB and
        // rounds to 1024.00KB. GB is the largest unit, so 2 × 2^40 bytes prints as 2048.00GB.
        assertEquals("0B", FileUtil.formatSize(0));
        assertEquals("1023.00B", FileUtil.formatSize(1023));
        assertEquals("1.00KB", FileUtil.formatSize(1024));
        assertEquals("1.50KB", FileUtil.formatSize(1536));
        assertEquals("1024.00KB", FileUtil.formatSize(1048575));
        assertEquals("1.00MB", FileUtil.formatSize(1048576));
        assertEquals("1.00GB", FileUtil.formatSize(1073741824));
        assertEquals("2048.00GB", FileUtil.formatSize(2L << 40));
    }

    @Test
    public void bigFilesOfAtLeast20MBAreListedAndDeletedThroughTheGate() throws IOException {
        // 20971520 bytes is exactly 20 × 1048576 and is listed; small.bin is one byte smaller and
        // is not. The 30MB files in a hidden folder or with a hidden name are also left out.
        File big = file("Download/big.bin", 20971520);
        File film = file("Movies/film.mkv", 30 << 20);
        file("Download/small.bin", 20971519);
        file(".hide/big2.bin", 30 << 20);
        file("Music/.big3.bin", 30 << 20);
        Activity scan = open(ScanBigActivity.class, null);
        RecyclerView list = scan.findViewById(ViewIds.recycler_clear);
        ClearFileAdapter adapter = (ClearFileAdapter) list.getAdapter();
        waitUntil(() -> adapter.getData().size() > 0);
        assertEquals(new HashSet<>(Arrays.asList(big.getPath(), film.getPath())), new HashSet<>(adapter.getData()));

        // The row is found by the file's index in the adapter data, because the test does not fix
        // the scan order.
        View bigRow = row(list, adapter.getData().indexOf(big.getPath()));
        assertNotNull(findText(bigRow, "big.bin"));
        bigRow.performClick();
        // Without VIP, delete starts RegisterActivity instead of asking. After becomeVip, the same
        // button shows the confirmation, and only the selected file leaves the disk and the
        // adapter.
        press(scan, ViewIds.btn_delete);
        assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
        becomeVip();
        assertTrue(press(scan, ViewIds.btn_delete).contains("确定删除选中文件？"));
        clickInDialog("确定");
        waitUntil(() -> !refreshes.isEmpty());
        assertTrue(!big.exists() && film.exists());
        assertEquals(Arrays.asList(film.getPath()), adapter.getData());
    }

    @Test
    public void screenshotsOfBothFoldersAreGroupedByDateAndDeletedThroughTheGate() throws IOException {
        // Screenshots from both Pictures/Screenshots and DCIM/Screenshots are listed, but the
        // camera photo is not. The newest day's header is expected to hold s1 then s2, followed by
        // the older day's header and s3.
        File pictures = image("Pictures/Screenshots", "s2.jpg", 1678017601000L);
        File old = image("Pictures/Screenshots", "s3.jpg", 1673352000000L);
        File dcim = image("DCIM/Screenshots", "s1.jpg", 1678017600000L);
        File camera = image("DCIM/Camera", "c.jpg", 1678017602000L);
        // VIP is set before the screen opens, so delete goes straight to the confirmation instead
        // of RegisterActivity.
        becomeVip();
        Activity scan = open(ScanScreenshotActivity.class, null);
        RecyclerView list = scan.findViewById(ViewIds.recycler_clear);
        ClearMediaAdapter adapter = (ClearMediaAdapter) list.getAdapter();
        waitUntil(() -> adapter.getItemCount() > 0);
        List<String> rest = Arrays.asList(day(dcim), dcim.getPath(), pictures.getPath());
        assertEquals(Arrays.asList(rest.get(0), rest.get(1), rest.get(2), day(old), old.getPath()), contents(adapter));

        // Deleting row 4, the older screenshot, leaves the other two screenshots and the camera
        // photo on disk.
        assertTrue(press(scan, ViewIds.btn_delete).contains("您还未选择截图"));
        row(list, 4).performClick();
        assertTrue(press(scan, ViewIds.btn_delete).contains("确定删除选中截图？"));
        clickInDialog("确定");
        waitUntil(() -> !refreshes.isEmpty());
        assertTrue(!old.exists() && dcim.exists() && pictures.exists() && camera.exists());
        assertEquals(rest, contents(adapter));
    }
}
