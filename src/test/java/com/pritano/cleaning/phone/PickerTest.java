/*
 * Drives PickerMediaActivity and PickerMediaAdapter under Robolectric against files made through
 * MediaStoreFake, with MediaStoreFake.register run and AdConfig.reviewMode forced on before every
 * test. The activity tests build the picker from an Intent carrying a PickerMediaParameter and an
 * optional preselection. They wait for the list to load, click rows and the top-bar confirm text,
 * then read back checkbox states, dialog texts and the result Intent. The remaining tests check
 * the parameter's Parcel round trip, the adapter's limit handling and MediaQuery.formatDuration on
 * their own.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.dialogTexts;
import static com.pritano.cleaning.phone.TestSupport.texts;
import static com.pritano.cleaning.phone.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Parcel;
import android.provider.Settings;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.pritano.cleaning.phone.activity.PickerMediaActivity;
import com.pritano.cleaning.phone.adapter.PickerMediaAdapter;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.entity.MediaModel;
import com.pritano.cleaning.phone.entity.PickerMediaParameter;
import com.pritano.cleaning.phone.util.MediaQuery;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the static AdConfig.reviewMode as it was before setUp, so tearDown can restore it and
     * later test classes see it unchanged.
     */
    private boolean reviewMode;

    @Before
    public void setUp() {
        reviewMode = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
        MediaStoreFake.register();
    }

    @After
    public void tearDown() {
        AdConfig.reviewMode = reviewMode;
    }

    /**
     * Builds a model with only a path set; the expected lists below compare these with the
     * picker's own models, so the assertions rely on MediaModel.equals matching them.
     */
    private static MediaModel media(String path) {
        MediaModel m = new MediaModel();
        m.setPath(path);
        return m;
    }

    private static boolean checked(RecyclerView list, int row) {
        return ((CheckBox) list.getChildAt(row).findViewById(R.id.cb_item)).isChecked();
    }

    @Test
    public void pickerShowsPreselectionKeepsMinAndMaxAndReturnsTheSelection() throws Exception {
        // Granted up front so the picker loads at once; the permission test below leaves this out
        // to reach the refusal prompt.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        File movies = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        File a = MediaStoreFake.file(movies, "a.mp4", 4096);
        // b and c are made one and two minutes older than a; the test expects a, the preselected
        // file, at row 0 with b and c after it.
        MediaStoreFake.file(movies, "b.mp4", 4096).setLastModified(a.lastModified() - 60_000);
        MediaStoreFake.file(movies, "c.mp4", 4096).setLastModified(a.lastModified() - 120_000);
        // The parameter asks for video with exactly two picks; the preselection goes under
        // "PickerMedia", while the result is later read under "PickerMediaOptions".
        Intent intent = new Intent(app, PickerMediaActivity.class)
                .putExtra("PickerMediaOptions", new PickerMediaParameter().video().min(2).max(2))
                .putParcelableArrayListExtra("PickerMedia", new ArrayList<>(List.of(media(a.getPath()))));
        PickerMediaActivity activity = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_picker_media);
        // Loading finishes off the main thread, so the clock and looper are run until all three
        // rows are bound.
        waitUntil(() -> list.getChildCount() == 3);

        assertEquals("选择视频", ((QMUITopBarLayout) activity.findViewById(R.id.topbar)).getTitleView().getText().toString());
        assertEquals("01:05\n01:05\n01:05\n", texts(list));
        assertTrue(checked(list, 0) && !checked(list, 1) && !checked(list, 2));
        // Confirming with one pick against a minimum of two opens the minimum-count dialog instead
        // of returning a result.
        activity.findViewById(R.id.top_bar_right_text).performClick();
        assertTrue(dialogTexts().contains("最少2个视频"));

        // Row 1 brings the picks to the maximum of two, so the click on row 2 is refused with the
        // maximum-count dialog and the row stays unchecked.
        list.getChildAt(1).performClick();
        list.getChildAt(2).performClick();
        TestSupport.idle();
        assertTrue(dialogTexts().contains("最多2个视频"));
        assertTrue(checked(list, 0) && checked(list, 1) && !checked(list, 2));

        // With two picks, confirming sets RESULT_OK with the picks in selection order and finishes
        // the activity.
        activity.findViewById(R.id.top_bar_right_text).performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(PickerMediaParameter.RESULT_OK, shadow.getResultCode());
        List<MediaModel> picked = shadow.getResultIntent().getParcelableArrayListExtra("PickerMediaOptions");
        assertEquals(List.of(media(a.getPath()), media(new File(movies, "b.mp4").getPath())), picked);
        // The name was never set on the expected models; it comes from the picker's own model for
        // b.mp4.
        assertEquals("b.mp4", picked.get(1).getName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionShowsAPromptWhoseButtonRetries() throws Exception {
        MediaStoreFake.file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.mp3", 4096);
        Intent intent = new Intent(app, PickerMediaActivity.class).putExtra("PickerMediaOptions", new PickerMediaParameter().audio());
        PickerMediaActivity activity = Robolectric.buildActivity(PickerMediaActivity.class, intent).setup().get();
        // With no grant, setup has already requested permission; answering that request as denied
        // makes the picker show its prompt.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        TestSupport.idle();

        assertTrue(texts(activity).contains("未授予访问存储权限，无法访问本地音频！"));
        // The prompt's button opens the all-files-access settings screen for a result, with
        // request code 1025.
        TestSupport.findText(activity.getWindow().getDecorView(), "去授权").performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1025, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());

        // Granting before the result comes back lets the activity reload, so the one audio file
        // appears and the prompt text is gone.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        RecyclerView list = activity.findViewById(R.id.recycler_picker_media);
        waitUntil(() -> list.getChildCount() == 1);
        assertEquals("01:05\n", texts(list));
        assertFalse(texts(activity).contains("未授予"));
    }

    @Test
    public void parameterKeepsItsRequestCodeAndPickerDataThroughAParcel() {
        Parcel parcel = Parcel.obtain();
        new PickerMediaParameter().video().requestCode(7).pickerData(List.of(media("/a"))).writeToParcel(parcel, 0);
        // Rewinds the parcel, because reading starts at the current position, which is the end
        // after writing.
        parcel.setDataPosition(0);
        PickerMediaParameter read = PickerMediaParameter.CREATOR.createFromParcel(parcel);
        assertEquals(PickerMediaParameter.TYPE_VIDEO, read.getType());
        assertEquals(7, read.getRequestCode());
        assertEquals(List.of(media("/a")), read.getPickerData());
    }

    @Test
    public void adapterReplacesThePickAtMaxOneAndRefusesEveryPickAtMaxZero() {
        List<MediaModel> data = List.of(media("/a"), media("/b"));
        // One shared counter: the max-1 adapter's listener adds 1 and the max-0 adapter's adds 10,
        // so a final 10 shows that the first never hit its limit and the second hit it exactly
        // once.
        int[] limits = new int[1];
        PickerMediaAdapter one = new PickerMediaAdapter(new ArrayList<>(data), 1);
        one.setLimitListener(() -> limits[0]++);
        // With max 1, picking row 1 after row 0 replaces the pick instead of being refused, and
        // clicking row 1 again clears it.
        one.onItemClick(one, null, 0);
        one.onItemClick(one, null, 1);
        assertEquals(List.of(media("/b")), one.getSelectedItems());
        one.onItemClick(one, null, 1);
        assertTrue(one.getSelectedItems().isEmpty());

        PickerMediaAdapter zero = new PickerMediaAdapter(new ArrayList<>(data), 0);
        zero.setLimitListener(() -> limits[0] += 10);
        zero.onItemClick(zero, null, 0);
        assertTrue(zero.getSelectedItems().isEmpty());
        assertEquals(10, limits[0]);
    }

    @Test
    public void formatDurationEdges() {
        // Durations are cut to whole seconds, so 999 ms gives 00:00, and minutes are not wrapped
        // into hours: 6 000 000 ms is 100 minutes, shown as 100:00.
        assertEquals("00:00", MediaQuery.formatDuration(999));
        assertEquals("00:01", MediaQuery.formatDuration(1_000));
        assertEquals("00:59", MediaQuery.formatDuration(59_999));
        assertEquals("01:00", MediaQuery.formatDuration(60_000));
        assertEquals("100:00", MediaQuery.formatDuration(6_000_000));
    }
}
