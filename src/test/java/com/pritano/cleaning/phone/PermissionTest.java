/*
 * Checks the storage permission path on ScanBigActivity. The activity asks for all-files access
 * when it is created, and a refusal shows one dialog. The dialog's yes button opens the system
 * all-files-access settings page for this package with request code 1025. A result that comes back
 * after the grant must reach BaseActivity's handler. That handler is seen only through what the
 * app prints, so System.out is swapped for a buffer around that step and restored in finally.
 * Review mode is forced on for the run and put back at the end.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.clickInDialog;
import static com.pritano.cleaning.phone.TestSupport.dialogTexts;
import static com.pritano.cleaning.phone.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.pritano.cleaning.phone.activity.ScanBigActivity;
import com.pritano.cleaning.phone.ads.AdConfig;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    private static final String STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    @Test
    public void refusalShowsOneDialogWhoseYesOpensThePermissionPageAndReturnsThrough1025() {
        boolean reviewMode = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
        ActivityController<ScanBigActivity> controller = Robolectric.buildActivity(ScanBigActivity.class).setup();
        ScanBigActivity activity = controller.get();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The first permission requested must be all-files access.
        assertEquals(STORAGE, request.requestedPermissions[0]);
        // Replays the system's answer as a denial, with the request code the activity used.
        activity.onRequestPermissionsResult(request.requestCode, new String[]{STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // Exactly one dialog must be shown for the refusal.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(dialogTexts(), dialogTexts().contains("未授予相关权限，功能无法正常使用，是否去授权？"));

        clickInDialog("是");
        // Choosing yes closes the dialog.
        assertEquals("", dialogTexts());
        ShadowActivity.IntentForResult page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1025, page.requestCode);
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, page.intent.getAction());
        // The data URI names this app's package, so the settings page opens this app's own entry.
        assertEquals("package:" + activity.getPackageName(), page.intent.getDataString());

        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // An autoflushing stream, so every println reaches the buffer before it is read.
        System.setOut(new PrintStream(printed, true));
        try {
            // The grant comes first, so the permission is already held when the result returns
            // with request code 1025.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
            shadowOf(activity).receiveResult(page.intent, Activity.RESULT_OK, null);
            idle();
        } finally {
            System.setOut(out);
        }
        // The marker printed by BaseActivity shows that the returning result was handled there.
        assertTrue(printed.toString().contains("BaseActivity-turnSystemPermissionBack"));
        controller.pause().stop().destroy();
        AdConfig.reviewMode = reviewMode;
    }
}
