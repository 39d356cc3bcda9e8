/*
 * Checks how the ad and VIP gates decide whether an action runs, under Robolectric, with the ad
 * SDK initialised before each test. setUp puts the static settings in AdConfig and BaseAdActivity
 * at known values and tearDown restores them, because they are global and would leak between
 * tests. Activities started through start keep their controllers, so tearDown can drive each one
 * to destroy. The scenarios cover the delete gate on large files, the same gate in review mode, a
 * VIP passing straight through from the main screen, the watch-ad path with rescans, the
 * interstitial frequency count and the dislike dialog.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.clickInDialog;
import static com.pritano.cleaning.phone.TestSupport.dialogTexts;
import static com.pritano.cleaning.phone.TestSupport.findText;
import static com.pritano.cleaning.phone.TestSupport.idle;
import static com.pritano.cleaning.phone.TestSupport.nextStarted;
import static com.pritano.cleaning.phone.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.DislikeInfo;
import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.PersonalizationPrompt;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.pritano.cleaning.phone.activity.ClearActivity;
import com.pritano.cleaning.phone.activity.MainActivity;
import com.pritano.cleaning.phone.activity.ScanBigActivity;
import com.pritano.cleaning.phone.activity.UninstallActivity;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.ads.AdDialogCloseEvent;
import com.pritano.cleaning.phone.ads.AdManager;
import com.pritano.cleaning.phone.ads.AdSdkInitializer;
import com.pritano.cleaning.phone.ads.BaseAdActivity;
import com.pritano.cleaning.phone.ads.DislikeDialog;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.loginAndVip.ui.RegisterActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipActivity;
import com.pritano.cleaning.phone.loginAndVip.ui.VipPromptDialog;
import com.pritano.cleaning.phone.user.UserSession;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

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
public class AdGateTest {
    /**
     * Kept so tearDown can pause, stop and destroy every activity a test started.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private File root;
    /**
     * The value of AdConfig.reviewMode from before the test, put back in tearDown because the flag
     * is global.
     */
    private boolean reviewMode;

    @Before
    public void setUp() {
        // Both init callbacks ignore the result. The following idle lets init work posted to the
        // main looper finish first.
        AdSdkInitializer.init(new TTAdSdk.InitCallback() {
            @Override
            public void success() {
            }

            @Override
            public void fail(int code, String msg) {
            }
        });
        idle();
        UserSession.getInstance().logout();
        reviewMode = AdConfig.reviewMode;
        // Baseline: review mode off, fullScreenFrequency 8 with a count of 0, no ad shown yet
        // (time 0) and a two-minute interval.
        AdConfig.reviewMode = false;
        AdConfig.downloadType = 0;
        AdConfig.fullScreenCount = 0;
        AdConfig.fullScreenFrequency = 8;
        BaseAdActivity.lastAdShownTime = 0;
        BaseAdActivity.adIntervalMillis = 2 * 60 * 1000L;
        // All-files access lets the scanners read the external root where the tests create their
        // files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.MANAGE_EXTERNAL_STORAGE");
        root = App.getContext().getExternalRootDir();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            c.pause().stop().destroy();
        }
        UserSession.getInstance().logout();
        AdConfig.reviewMode = reviewMode;
        AdConfig.fullScreenFrequency = 8;
        AdConfig.fullScreenCount = 0;
        BaseAdActivity.lastAdShownTime = 0;
        BaseAdActivity.adIntervalMillis = 2 * 60 * 1000L;
    }

    private <T extends Activity> T start(Class<T> type) {
        // setup runs create through resume, and the idle after it lets work posted during start
        // finish.
        ActivityController<T> c = Robolectric.buildActivity(type).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    private static File bigFile(File dir, String name, long length) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // setLength sets the size without writing contents, so large files are cheap to make;
            // the directory is created first.
            f.setLength(length);
        }
        return file;
    }

    /**
     * A logged-in user with only the username and isVip set.
     */
    private static void saveUser(int isVip) {
        User user = new User();
        user.setUsername("tester");
        user.setIsVip(isVip);
        UserSession.getInstance().saveUser(user);
    }

    private static VipPromptDialog prompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is a VipPromptDialog that is showing.
        assertTrue("no VIP prompt", dialog instanceof VipPromptDialog && dialog.isShowing());
        return (VipPromptDialog) dialog;
    }

    private ScanBigActivity scanBigWithSelection(File big) {
        ScanBigActivity activity = start(ScanBigActivity.class);
        // Waits until the scan lists the file by name, then selects every row.
        waitUntil(() -> findText(activity.getWindow().getDecorView(), big.getName()) != null);
        activity.findViewById(ViewIds.picker_all).performClick();
        idle();
        return activity;
    }

    private static void clickDelete(Activity activity) {
        activity.findViewById(ViewIds.btn_delete).performClick();
        idle();
    }

    @Test
    public void gateByLoginOutsideReviewModeAsksNonVipAndLetsVipDelete() throws Exception {
        // 21L << 20 is 21 MiB, which is 22020096 bytes.
        File big = bigFile(new File(root, "Download"), "big.bin", 21L << 20);
        ScanBigActivity activity = scanBigWithSelection(big);

        // Logged out and not in review mode: delete opens the VIP prompt with no watch-ad option.
        // Buy sends the user to registration with isBuy and closes the prompt.
        clickDelete(activity);
        VipPromptDialog dialog = prompt();
        assertEquals(View.GONE, dialog.findViewById(R.id.showAd).getVisibility());
        dialog.findViewById(R.id.buy).performClick();
        idle();
        Intent started = nextStarted();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isBuy", false));
        assertFalse(dialog.isShowing());

        // Logged in but not VIP: buy goes to VipActivity instead.
        saveUser(0);
        clickDelete(activity);
        prompt().findViewById(R.id.buy).performClick();
        idle();
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Closing the prompt starts nothing, shows no other dialog and leaves the file in place.
        clickDelete(activity);
        prompt().findViewById(R.id.close).performClick();
        idle();
        assertEquals("", dialogTexts());
        assertNull(nextStarted());
        assertTrue(big.exists());

        // A VIP skips the prompt and gets the confirm dialog. After confirming, the test polls
        // until the file is gone.
        saveUser(1);
        clickDelete(activity);
        assertTrue(dialogTexts(), dialogTexts().contains("确定删除选中文件？"));
        clickInDialog("确定");
        waitUntil(() -> !big.exists());
        assertFalse(big.exists());
    }

    @Test
    public void gateByLoginInReviewModeSendsToRegisterThenVipThenPasses() throws Exception {
        // In review mode no prompt appears: each delete goes straight to the next screen until the
        // user is VIP.
        AdConfig.reviewMode = true;
        File big = bigFile(new File(root, "Download"), "review.bin", 21L << 20);
        ScanBigActivity activity = scanBigWithSelection(big);

        clickDelete(activity);
        Intent started = nextStarted();
        assertEquals(RegisterActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("isBuy", false));
        saveUser(0);
        clickDelete(activity);
        assertEquals(VipActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("", dialogTexts());
        saveUser(1);
        clickDelete(activity);
        assertTrue(dialogTexts(), dialogTexts().contains("确定删除选中文件？"));
    }

    @Test
    public void fragmentGatePassesVipThroughAdCloseEvent() {
        // A VIP tapping uninstall on the main screen reaches UninstallActivity, and
        // lastAdActivityName is still null afterwards.
        saveUser(1);
        MainActivity activity = start(MainActivity.class);
        activity.findViewById(ViewIds.btn_uninstall).performClick();
        idle();
        assertEquals(UninstallActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(BaseAdActivity.lastAdActivityName);
    }

    @Test
    public void gateByIntervalWatchAdNoFillRescansAndOpensTheInterval() throws Exception {
        // The fake media store lets the first scan finish, showing 0B of duplicates.
        MediaStoreFake.register();
        ClearActivity activity = start(ClearActivity.class);
        TextView hint = activity.findViewById(ViewIds.tv_clear_hint);
        TextView dupes = activity.findViewById(ViewIds.tv_file);
        waitUntil(() -> "当前可清理垃圾".contentEquals(hint.getText()));
        assertEquals("0B", dupes.getText().toString());
        // Two 6 MiB files with the same name and size in different folders; after the rescan both
        // count, giving 12.00MB.
        File one = bigFile(new File(root, "a"), "same.bin", 6L << 20);
        bigFile(new File(root, "b"), "same.bin", 6L << 20);

        activity.findViewById(ViewIds.btn_clean).performClick();
        idle();
        VipPromptDialog dialog = prompt();
        // Logged out, the watch-ad option is visible here, unlike on the delete gate. Tapping it
        // still rescans and closes the prompt.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.showAd).getVisibility());
        dialog.findViewById(R.id.showAd).performClick();
        waitUntil(() -> "12.00MB".contentEquals(dupes.getText()) && "当前可清理垃圾".contentEquals(hint.getText()));
        assertEquals("12.00MB", dupes.getText().toString());
        assertFalse(dialog.isShowing());

        // Inside the interval just opened, a second clean runs without any prompt. With one copy
        // gone nothing is duplicated, so it shows 0B.
        one.delete();
        // Only dialogs shown after this point are searched for a prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        activity.findViewById(ViewIds.btn_clean).performClick();
        waitUntil(() -> "0B".contentEquals(dupes.getText()) && "当前可清理垃圾".contentEquals(hint.getText()));
        assertEquals("0B", dupes.getText().toString());
        assertFalse(ShadowDialog.getShownDialogs().subList(shown, ShadowDialog.getShownDialogs().size())
                .stream().anyMatch(d -> d instanceof VipPromptDialog));

        // An interval of 0 is already over, so the next clean prompts again; closing that prompt
        // shows nothing further.
        BaseAdActivity.adIntervalMillis = 0;
        activity.findViewById(ViewIds.btn_clean).performClick();
        idle();
        prompt().findViewById(R.id.close).performClick();
        idle();
        assertEquals("", dialogTexts());
    }

    /**
     * The interstitial test treats each post of this event as one interstitial shown.
     */
    public static class DialogCloseCounter {
        int count;

        @Subscribe
        public void onEvent(AdDialogCloseEvent event) {
            count++;
        }
    }

    @Test
    public void interstitialShowsOncePerFrequencyCycleAndNeverInReviewMode() {
        DialogCloseCounter counter = new DialogCloseCounter();
        EventBus.getDefault().register(counter);
        try {
            // With frequency 2 from a count of 0, five calls must give exactly -++-+ and leave
            // fullScreenCount at 2.
            AdConfig.fullScreenFrequency = 2;
            StringBuilder answered = new StringBuilder();
            for (int i = 0; i < 5; i++) {
                int before = counter.count;
                AdManager.getInstance().showInterstitial();
                idle();
                answered.append(counter.count > before ? '+' : '-');
            }
            assertEquals("-++-+", answered.toString());
            assertEquals(2, AdConfig.fullScreenCount);

            // In review mode the call still posts one close event, taking the total from 3 to 4,
            // with no idle needed. fullScreenCount stays at 2.
            AdConfig.reviewMode = true;
            AdManager.getInstance().showInterstitial();
            assertEquals(4, counter.count);
            assertEquals(2, AdConfig.fullScreenCount);
        } finally {
            EventBus.getDefault().unregister(counter);
        }
    }

    @Test
    public void dislikeDialogListsLeafWordsAndHandsThePickOn() {
        // B has two options and A has none. The dialog lists A, then B's options, but not B
        // itself.
        FilterWord b = new FilterWord("2", "B");
        b.addOption(new FilterWord("21", "B1"));
        b.addOption(new FilterWord("22", "B2"));
        List<FilterWord> words = new ArrayList<>();
        words.add(new FilterWord("1", "A"));
        words.add(b);
        // A live activity started through start serves as the dialog's owner; no personalization
        // prompt is given.
        DislikeDialog dialog = new DislikeDialog(start(Activity.class), new DislikeInfo() {
            @Override
            public List<FilterWord> getFilterWords() {
                return words;
            }

            @Override
            public PersonalizationPrompt getPersonalizationPrompt() {
                return null;
            }
        });
        List<String> picked = new ArrayList<>();
        dialog.setListener(word -> picked.add(word.getName()));
        dialog.show();
        idle();

        assertEquals("不感兴趣的原因\nA\nB1\nB2\n", dialogTexts());
        ListView list = dialog.findViewById(R.id.lv_dislike_custom);
        // Position 2 is B2, after A at 0 and B1 at 1. Picking it hands the word to the listener
        // and closes the dialog.
        list.performItemClick(list.getChildAt(2), 2, 2);
        idle();
        assertEquals("[B2]", picked.toString());
        assertFalse(dialog.isShowing());
    }
}
