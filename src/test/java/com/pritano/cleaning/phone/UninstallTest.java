/*
 * Checks both tabs of UninstallActivity against a package manager and storage prepared through
 * Robolectric, with AdConfig.reviewMode forced on and then restored. The installed tab gets its
 * packages through ShadowPackageManager, and the test answers its uninstall requests with
 * RESULT_OK one at a time. The package-file tab gets files under App's external root, with archive
 * info registered for them. page finds each tab's fragment by its "Type" argument and waits for
 * its list, which loads asynchronously.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.clickInDialog;
import static com.pritano.cleaning.phone.TestSupport.dialogTexts;
import static com.pritano.cleaning.phone.TestSupport.texts;
import static com.pritano.cleaning.phone.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pritano.cleaning.phone.activity.UninstallActivity;
import com.pritano.cleaning.phone.ads.AdConfig;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class UninstallTest {
    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    private boolean reviewMode;

    @Before
    public void setUp() {
        reviewMode = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
    }

    @After
    public void tearDown() {
        AdConfig.reviewMode = reviewMode;
    }

    /**
     * Sets nonLocalizedLabel, which ApplicationInfo.loadLabel returns before looking up any
     * resource, so the lists show these labels as given.
     */
    private static PackageInfo app(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        return info;
    }

    /** The page of the given type once its list has loaded. */
    private static View page(UninstallActivity activity, int type) {
        // A one-element array, because the lambda cannot assign a local; it stays null if no page
        // loads before waitUntil gives up.
        View[] root = new View[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // Every fragment must carry arguments holding "Type"; a page counts only once its
                // RecyclerView has a row, and the empty-state text also appears as a row.
                if (f.getArguments().getInt("Type") == type && f.getView() != null
                        && ((RecyclerView) f.getView().findViewById(R.id.recycler_unistall)).getChildCount() > 0) {
                    root[0] = f.getView();
                    return true;
                }
            }
            return false;
        });
        return root[0];
    }

    @Test
    public void installedTabListsThirdPartyAppsAndUninstallsThemOneByOne() {
        packages.installPackage(app("com.example.notes", "Notes", 0));
        packages.installPackage(app("com.example.maps", "Maps", 0));
        packages.installPackage(app("com.example.system", "Settings", ApplicationInfo.FLAG_SYSTEM));
        // The expected set below leaves out the FLAG_SYSTEM app and the Health, Store and Gallery
        // packages; the one with an upper-case package name requires that exclusion to ignore
        // case.
        packages.installPackage(app("com.huawei.health", "Health", 0));
        packages.installPackage(app("COM.VIVO.store", "Store", 0));
        packages.installPackage(app("com.miui.gallery", "Gallery", 0));
        UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        assertTrue(texts(activity).contains("已安装\n安装包\n"));
        View page = page(activity, 0);
        RecyclerView list = page.findViewById(R.id.recycler_unistall);

        // Compared as sets, since the test does not fix the list order.
        assertEquals(Set.of("Notes", "Maps"), Set.of(texts(list).split("\n")));

        page.findViewById(R.id.btnSelectAll).performClick();
        page.findViewById(R.id.imgDelete).performClick();
        // Delete after select-all asks for confirmation first; only confirming starts the
        // uninstall requests.
        assertTrue(dialogTexts().contains("确定卸载选中应用？"));
        clickInDialog("确定");

        Set<String> asked = new HashSet<>();
        // Each pass takes one ACTION_DELETE request and checks that it asks for a result through
        // EXTRA_RETURN_RESULT. It answers with RESULT_OK before taking the next request, so two
        // passes cover both selected apps.
        for (int i = 0; i < 2; i++) {
            ShadowActivity.IntentForResult delete = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_DELETE, delete.intent.getAction());
            assertTrue(delete.intent.getBooleanExtra(Intent.EXTRA_RETURN_RESULT, false));
            asked.add(delete.intent.getDataString());
            shadowOf(activity).receiveResult(delete.intent, Activity.RESULT_OK, null);
            TestSupport.idle();
        }
        // The data strings are package: URIs; after both results the list shows only its
        // empty-state text.
        assertEquals(Set.of("package:com.example.notes", "package:com.example.maps"), asked);
        assertEquals("暂无已安装的第三方应用\n", texts(list));
    }

    @Test
    public void apkTabListsPackagesUnderTheRootAndDeletesThem() throws Exception {
        File root = App.getContext().getExternalRootDir();
        // The file is nested under Download/games, so the search must go below the root's first
        // level; the .cache copy and the .txt file are the ones it must skip.
        File apk = MediaStoreFake.file(new File(root, "Download/games"), "game.apk", 2048);
        File hidden = MediaStoreFake.file(new File(root, ".cache"), "old.apk", 2048);
        MediaStoreFake.file(new File(root, "Download"), "notes.txt", 2048);
        // Both .apk files get archive info, so it is only their location that decides which one is
        // listed.
        packages.setPackageArchiveInfo(apk.getPath(), app("com.example.game", "Game", 0));
        packages.setPackageArchiveInfo(hidden.getPath(), app("com.example.old", "Old", 0));
        UninstallActivity activity = Robolectric.buildActivity(UninstallActivity.class).setup().get();
        View page = page(activity, 1);
        RecyclerView list = page.findViewById(R.id.recycler_unistall);
        assertEquals("Game\n", texts(list));

        // Delete with nothing selected shows the empty-selection dialog; clicking row 0 then
        // selects the only package.
        page.findViewById(R.id.imgDelete).performClick();
        assertTrue(dialogTexts().contains("您还未选择安装包"));
        list.getChildAt(0).performClick();
        page.findViewById(R.id.imgDelete).performClick();
        assertTrue(dialogTexts().contains("确定删除选中安装包？"));
        clickInDialog("确定");
        // Deletion finishes asynchronously, so the test waits until the list shows its empty-state
        // text.
        waitUntil(() -> texts(list).equals("暂无发现安装包\n"));

        assertEquals("暂无发现安装包\n", texts(list));
        // The listed file is gone from disk, while the hidden one was never touched.
        assertTrue(!apk.exists() && hidden.exists());
    }
}
