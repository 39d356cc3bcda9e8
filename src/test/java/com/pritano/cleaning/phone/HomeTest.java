/*
 * Drives the home screen of MainActivity under Robolectric. One test gives the app a fake mounted
 * internal volume and storage totals, then checks the memory label before and after a refresh
 * event. It then clicks each tool button and reads which screen was started. The other test
 * detaches and reattaches the home fragment and checks that its rebuilt view still starts a
 * screen. The shadow's static volume list, AdConfig.reviewMode and the user session are global, so
 * setUp saves the flag and tearDown destroys the activity, restores the flag and logs out.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.idle;
import static com.pritano.cleaning.phone.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;

import android.app.usage.StorageStatsManager;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pritano.cleaning.phone.activity.ClearActivity;
import com.pritano.cleaning.phone.activity.CompressPicActivity;
import com.pritano.cleaning.phone.activity.CompressVidActivity;
import com.pritano.cleaning.phone.activity.MainActivity;
import com.pritano.cleaning.phone.activity.ScanBigActivity;
import com.pritano.cleaning.phone.activity.ScanScreenshotActivity;
import com.pritano.cleaning.phone.activity.UninstallActivity;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.entity.RefreshHomeMemoryEvent;
import com.pritano.cleaning.phone.fragment.HomeFragment;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.user.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowStorageStatsManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.ShadowVolumes.class)
public class HomeTest {
    /** The host's volume list (hidden StorageManager.getVolumes), which Robolectric leaves empty. */
    @Implements(StorageManager.class)
    public static class ShadowVolumes extends ShadowStorageManager {
        /**
         * Static so the shadow instance Robolectric creates reads what a test put here; it
         * outlives a test, so the storage test clears it before adding its volume.
         */
        static final List<VolumeInfo> VOLUMES = new ArrayList<>();

        @Implementation
        protected List<VolumeInfo> getVolumes() {
            return VOLUMES;
        }
    }

    private boolean review;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        review = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
    }

    @After
    public void tearDown() {
        // Every test must assign controller, or this call fails.
        controller.destroy();
        AdConfig.reviewMode = review;
        // UserSession is a singleton and the storage test makes the user VIP; logging out keeps
        // that from reaching later tests.
        UserSession.getInstance().logout();
    }

    @Test
    public void storageLabelRefreshesAndToolButtonsOpenTheirScreens() {
        File data = RuntimeEnvironment.getApplication().getFilesDir();
        VolumeInfo internal = new VolumeInfo("private", VolumeInfo.TYPE_PRIVATE, null, null);
        internal.state = VolumeInfo.STATE_MOUNTED;
        // The volume points at the app's files folder, so the free part of the label can be
        // checked against that folder's real free space.
        internal.path = data.getPath();
        ShadowVolumes.VOLUMES.clear();
        ShadowVolumes.VOLUMES.add(internal);
        ShadowStorageStatsManager stats = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(StorageStatsManager.class));
        // Only the total shows up in the label check: assertLabel compares the free part with the
        // folder's own free space, not with the 1 byte given here.
        stats.setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1, 128_000_000_000L);

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView memory = main.findViewById(ViewIds.tv_memory);
        assertLabel(memory, data, "128.00GB");
        stats.setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 1, 256_000_000_000L);
        // Changing the shadow's total alone does not move the label; the event makes the screen
        // read storage again, and idle() lets that work run before the check.
        EventBus.getDefault().post(new RefreshHomeMemoryEvent());
        idle();
        assertLabel(memory, data, "256.00GB");

        // The uninstall button is listed twice. Clicked while not VIP it must open
        // RegisterActivity; after becomeVip the same button must open UninstallActivity. The two
        // arrays pair up by index.
        int[] buttons = {ViewIds.btn_clear, ViewIds.btn_compress_vid, ViewIds.btn_compress_pic, ViewIds.btn_scan_big,
                ViewIds.btn_scan_screenshot, ViewIds.btn_uninstall, ViewIds.btn_uninstall};
        Class<?>[] screens = {ClearActivity.class, CompressVidActivity.class, CompressPicActivity.class,
                ScanBigActivity.class, ScanScreenshotActivity.class, RegisterActivity.class, UninstallActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // VIP status is switched on only before the last click, so every earlier button is
            // tried as a non-VIP user.
            if (screens[i] == UninstallActivity.class) {
                ClearTest.becomeVip();
            }
            main.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void aRecreatedHomeViewStillOpensItsScreens() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = controller.get().getSupportFragmentManager();
        Fragment home = fragments.getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
        // Detaching and then attaching destroys and rebuilds the fragment's view while the
        // fragment survives; commitNow runs each step at once, so requireView returns the new
        // view.
        fragments.beginTransaction().detach(home).commitNow();
        fragments.beginTransaction().attach(home).commitNow();
        // The click must still start ClearActivity on the rebuilt button, so the listener has to
        // be set on each new view.
        home.requireView().findViewById(ViewIds.btn_clear).performClick();
        idle();
        assertEquals(ClearActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** "available/total" in base-1000 units, available being the volume's free space. */
    private static void assertLabel(TextView label, File volume, String total) {
        // The text is split at the slash, e.g. "12.34GB/128.00GB" gives "12.34GB" and "128.00GB";
        // the total must match exactly, with two decimals.
        String[] parts = label.getText().toString().split("/");
        assertEquals(total, parts[1]);
        // Stripping digits and dots leaves the unit, and its position in the list is its power of
        // 1000: "GB" gives 3.
        int unit = Arrays.asList("B", "KB", "MB", "GB", "TB").indexOf(parts[0].replaceAll("[0-9.]", ""));
        // Stripping letters leaves the number, so "12.34GB" becomes 12.34 × 1000³ = 12,340,000,000
        // bytes.
        double available = Double.parseDouble(parts[0].replaceAll("[A-Z]", "")) * Math.pow(1000, unit);
        // The allowed error is 1% of the real free space plus 10,000,000 bytes, which covers the
        // label's rounding to two decimals.
        assertEquals(volume.getFreeSpace(), available, volume.getFreeSpace() * 0.01 + 1e7);
    }
}
