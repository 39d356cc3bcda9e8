/*
 * Robolectric tests for picture and video compression. They seed files through MediaStoreFake in
 * the public DCIM and Movies folders and open the compression screens. Each test waits for
 * background loading to fill the lists, then checks size estimates, started intents, dialogs and
 * the output files. setUp saves and forces AdConfig.reviewMode, registers the fake media store,
 * grants storage permission and saves a VIP user; tearDown logs out and restores review mode.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.dialogTexts;
import static com.pritano.cleaning.phone.TestSupport.texts;
import static com.pritano.cleaning.phone.TestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritano.cleaning.phone.activity.CompressPicActivity;
import com.pritano.cleaning.phone.activity.CompressVidActivity;
import com.pritano.cleaning.phone.activity.CompressVidNextActivity;
import com.pritano.cleaning.phone.activity.SimplePlayer;
import com.pritano.cleaning.phone.ads.AdConfig;
import com.pritano.cleaning.phone.entity.MediaModel;
import com.pritano.cleaning.phone.loginAndVip.model.User;
import com.pritano.cleaning.phone.user.UserSession;
import com.pritano.cleaning.phone.util.FileUtil;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class CompressTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private boolean reviewMode;

    @Before
    public void setUp() {
        // Read before being overwritten, so tearDown can restore the real value.
        reviewMode = AdConfig.reviewMode;
        AdConfig.reviewMode = true;
        MediaStoreFake.register();
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        User vip = new User();
        vip.setUsername("tester");
        vip.setIsVip(1);
        UserSession.getInstance().saveUser(vip);
    }

    @After
    public void tearDown() {
        UserSession.getInstance().logout();
        AdConfig.reviewMode = reviewMode;
    }

    /**
     * Returns the shared external folder for a standard type such as DCIM or Movies.
     */
    private static File dir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    @Test
    public void compressPicturesWritesJpegBesideEachOriginalScansAndReloads() throws Exception {
        long now = System.currentTimeMillis();
        // older is named a.png but is written by the JPEG helper and dated three days back (3 ×
        // 86,400,000 ms). So the list shows two date headers: today first, then older's day.
        File older = MediaStoreFake.jpeg(dir(Environment.DIRECTORY_DCIM), "a.png", now - 3 * 86_400_000L);
        File newer = MediaStoreFake.jpeg(dir(Environment.DIRECTORY_DCIM), "b.jpg", now);
        CompressPicActivity activity = Robolectric.buildActivity(CompressPicActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_pic);
        waitUntil(() -> texts(list).contains("-"));

        assertTrue(texts(activity).contains("2张照片可以压缩"));
        // The expected saving is the two originals' lengths added together and formatted by
        // FileUtil.formatSize.
        assertEquals("预计节省" + FileUtil.formatSize(older.length() + newer.length()),
                ((TextView) activity.findViewById(R.id.tv_economize)).getText().toString());
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        assertEquals(day.format(new Date(now)) + "\n" + day.format(new Date(older.lastModified())) + "\n", texts(list));

        // With nothing selected, compress only shows a prompt. After select all, the run writes
        // one output per picture, and the reload counts four pictures: two originals plus two
        // outputs.
        activity.findViewById(R.id.ivCompressNow).performClick();
        assertTrue(dialogTexts().contains("您还未选择图片"));
        activity.findViewById(R.id.tvSelectAll).performClick();
        activity.findViewById(R.id.ivCompressNow).performClick();
        waitUntil(() -> texts(activity).contains("4张照片可以压缩"));

        // Outputs are named compress, then the original name without its extension, then _digits
        // and .jpg. So after sorting, a's output comes before b's, even though a was a .png.
        File[] made = dir(Environment.DIRECTORY_DCIM).listFiles((d, n) -> n.startsWith("compress"));
        Arrays.sort(made);
        assertEquals(2, made.length);
        assertTrue(made[0].getName().matches("compressa_\\d+\\.jpg"));
        assertTrue(made[1].getName().matches("compressb_\\d+\\.jpg"));
        for (File f : made) {
            // FF D8 is the JPEG start-of-image marker. Each output path must also have been handed
            // to the media scanner.
            byte[] head = Arrays.copyOf(Files.readAllBytes(f.toPath()), 2);
            assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, head);
            assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(f.getPath()));
        }
        assertTrue(older.exists() && newer.exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeDecodedIsSkippedAndTheRunStillEnds() throws Exception {
        // NATIVE graphics mode makes bitmap decoding real, so this 4096-byte .jpg cannot be
        // decoded. The run must still end with the completion dialog and leave no compress file
        // behind.
        MediaStoreFake.file(dir(Environment.DIRECTORY_DCIM), "broken.jpg", 4096);
        CompressPicActivity activity = Robolectric.buildActivity(CompressPicActivity.class).setup().get();
        waitUntil(() -> texts(activity).contains("1张照片可以压缩"));
        activity.findViewById(R.id.tvSelectAll).performClick();
        activity.findViewById(R.id.ivCompressNow).performClick();
        waitUntil(() -> dialogTexts().contains("压缩完成"));
        assertTrue(dialogTexts().contains("压缩完成"));
        assertEquals(0, dir(Environment.DIRECTORY_DCIM).listFiles((d, n) -> n.startsWith("compress")).length);
    }

    @Test
    public void videoListShowsEstimatesOpensTheNextScreenAndReloadsOnOk() throws Exception {
        File movies = dir(Environment.DIRECTORY_MOVIES);
        // trip is 3,000,000 bytes. blip is given a 999 ms duration and is expected to be left off
        // the list, leaving one row. trip's row shows 01:05 and a 70/30 split: 2,100,000 bytes
        // freed and 900,000 remaining.
        File trip = MediaStoreFake.file(movies, "trip.mp4", 3_000_000);
        File blip = MediaStoreFake.file(movies, "blip.mp4", 4096);
        MediaStoreFake.DURATIONS.put(blip.getAbsolutePath(), 999L);
        CompressVidActivity activity = Robolectric.buildActivity(CompressVidActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_vid);
        waitUntil(() -> texts(list).contains("01:05"));

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("01:05\n预计可释放空间：" + FileUtil.formatSize(2_100_000) + "\n原视频："
                + FileUtil.formatSize(3_000_000) + "\n预计压缩后：" + FileUtil.formatSize(900_000) + "\n", texts(list));

        // Tapping the row starts CompressVidNextActivity for a result, carrying the MediaModel
        // under the Media extra.
        list.getChildAt(0).performClick();
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CompressVidNextActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(trip.getAbsolutePath(), next.intent.<MediaModel>getParcelableExtra("Media").getPath());

        // A video added before RESULT_OK is delivered appears in the reload, giving two rows.
        MediaStoreFake.file(movies, "walk.mp4", 2_000_000);
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void compressOneVideoShowsItPreviewsItAndEndsAFailedRunWithATip() {
        // A MediaModel for a file that does not exist on disk. setDuration takes milliseconds plus
        // the text to display.
        MediaModel media = new MediaModel();
        media.setPath(new File(dir(Environment.DIRECTORY_MOVIES), "gone.mp4").getAbsolutePath());
        media.setName("gone.mp4");
        media.setSizeV(2_000_000);
        media.setSize(FileUtil.formatSize(2_000_000));
        media.setDuration(65_000, "01:05");
        Intent intent = CompressVidNextActivity.launcher.createIntent(app, media);
        CompressVidNextActivity activity = Robolectric.buildActivity(CompressVidNextActivity.class, intent).setup().get();

        // The same 70/30 split applies here: 2,000,000 bytes gives 1,400,000 freed and 600,000
        // after compression.
        String shown = texts(activity);
        assertTrue(shown, shown.contains("gone.mp4\n时长：01:05\n原视频：" + FileUtil.formatSize(2_000_000)
                + "\n预计可释放空间：" + FileUtil.formatSize(1_400_000) + "\n预计压缩后：" + FileUtil.formatSize(600_000)));

        // Preview starts SimplePlayer with the path as url and the file name as title.
        activity.findViewById(R.id.btn_preview).performClick();
        Intent preview = TestSupport.nextStarted();
        assertEquals(SimplePlayer.class.getName(), preview.getComponent().getClassName());
        assertEquals(media.getPath(), preview.getStringExtra("url"));
        assertEquals("gone.mp4", preview.getStringExtra("title"));

        // Compressing a file that is not there ends with a failure tip. The app's video folder
        // stays empty and the screen remains open.
        activity.findViewById(R.id.btn_compress).performClick();
        waitUntil(() -> dialogTexts().contains("压缩失败"));
        assertTrue(dialogTexts().contains("压缩失败"));
        assertEquals(0, new File(App.getContext().getVideoPath()).listFiles().length);
        assertFalse(activity.isFinishing());
    }
}
