/*
 * Walks the app's screens from StartActivity onward inside one Robolectric test with native
 * graphics, against BackendServer started on its default port and stopped in finally. Once the
 * privacy dialog is agreed to, each loop round waits for the next started Intent, builds that
 * activity from the Intent's class and dumps it. The loop ends only when a wait passes with no
 * Intent started. dump writes each screen as numbered text and PNG files and also prints the text.
 */
package com.pritano.cleaning.phone;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pritano.cleaning.phone.activity.StartActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/**
 * The start: plays the host's part under Robolectric. It starts StartActivity as the launcher would,
 * with the backend stand-in on loopback, agrees to the privacy dialog, follows every screen the app
 * opens and writes what each shows (visible texts and a PNG) to target/screens/.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File out = new File("target/screens");
    /**
     * Counts dumps so the files sort in the order visited: 01, 02 and so on.
     */
    private int step;

    @Test
    public void run() throws Exception {
        out.mkdirs();
        BackendServer.start(BackendServer.DEFAULT_PORT);
        try {
            Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
            TestSupport.idle();
            Dialog privacy = ShadowDialog.getLatestDialog();
            // The first screen is dumped with the privacy dialog before it is agreed to; later
            // screens are dumped without a dialog.
            dump(activity, privacy);
            if (privacy != null && privacy.isShowing()) {
                TestSupport.clickInDialog("同意");
            }
            Intent[] next = new Intent[1];
            // the launch config answers on OkHttp's thread and the splash waits: run the clock until a screen is started
            while (true) {
                // The assignment inside the lambda keeps the Intent that ended the wait; after 100
                // rounds with none it stays null.
                TestSupport.waitUntil(() -> (next[0] = TestSupport.nextStarted()) != null);
                if (next[0] == null) {
                    break;
                }
                // Earlier activities are left as they are; each new one is built fresh from the
                // started Intent.
                activity = Robolectric.buildActivity(classOf(next[0]), next[0]).setup().get();
                TestSupport.idle();
                dump(activity, null);
            }
        } finally {
            BackendServer.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private void dump(Activity activity, Dialog dialog) throws IOException {
        // For example, the first call, for StartActivity, gives 01-StartActivity, which names the
        // .txt and .png files.
        String name = String.format("%02d-%s", ++step, activity.getClass().getSimpleName());
        StringBuilder texts = new StringBuilder(activity.getClass().getName()).append('\n');
        View root = activity.getWindow().getDecorView();
        texts.append(TestSupport.texts(root));
        png(root, new File(out, name + ".png"));
        if (dialog != null && dialog.isShowing()) {
            texts.append("-- dialog --\n").append(TestSupport.texts(dialog.getWindow().getDecorView()));
            png(dialog.getWindow().getDecorView(), new File(out, name + "-dialog.png"));
        }
        Files.write(new File(out, name + ".txt").toPath(), texts.toString().getBytes(StandardCharsets.UTF_8));
        System.out.print(texts);
    }

    private static void png(View view, File file) throws IOException {
        int width = 1080;
        int height = 1920;
        // Width is fixed at 1080 and height is measured up to 1920; the height is kept at least 1,
        // because Bitmap.createBitmap rejects a zero height.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, width, Math.max(1, view.getMeasuredHeight()));
        Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class runs with GraphicsMode NATIVE.
        view.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }
}
