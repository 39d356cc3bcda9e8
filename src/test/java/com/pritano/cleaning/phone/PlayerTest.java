/*
 * Starts SimplePlayer through SimplePlayer.LAUNCHER and checks three things: that it plays the
 * given file, that back first leaves full screen and then finishes, and that destroying the
 * activity releases the MediaPlayer, which is read out of NiceVideoPlayer by reflection.
 */
package com.pritano.cleaning.phone;

import static com.pritano.cleaning.phone.TestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;

import com.pritano.cleaning.phone.activity.SimplePlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Reads the private mediaPlayer field of the NiceVideoPlayer view; getDeclaredField throws if
     * no field of that name exists.
     */
    private static MediaPlayer mediaPlayerOf(NiceVideoPlayer view) throws Exception {
        Field field = NiceVideoPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(view);
    }

    @Test
    public void launcherPlaysTheFileBackLeavesFullScreenFirstAndDestroyReleases() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Neither an empty nor a null path starts any activity, as the null check below confirms.
        SimplePlayer.LAUNCHER.start(caller, "trip", "");
        SimplePlayer.LAUNCHER.start(caller, "trip", null);
        assertNull(shadowOf(caller).getNextStartedActivity());

        String path = MediaStoreFake.file(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "trip.mp4", 4096).getPath();
        SimplePlayer.LAUNCHER.start(caller, "trip", path);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(SimplePlayer.class.getName(), intent.getComponent().getClassName());
        // ShadowMediaPlayer only prepares data sources that have media info registered; this
        // registers the file with a 65 000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(caller, Uri.parse(path), null), new ShadowMediaPlayer.MediaInfo(65_000, 0));

        ActivityController<SimplePlayer> controller = Robolectric.buildActivity(SimplePlayer.class, intent).setup();
        SimplePlayer player = controller.get();
        TestSupport.idle();
        NiceVideoPlayer view = player.findViewById(R.id.videoPlayer);
        MediaPlayer media = mediaPlayerOf(view);
        assertTrue(media.isPlaying());
        assertTrue(texts(player).contains("trip\n"));

        TestSupport.findText(view, "全屏").performClick();
        assertTrue(view.isFullScreen());
        // The first back press only leaves full screen; the second one finishes the activity.
        player.onBackPressed();
        assertFalse(view.isFullScreen());
        assertFalse(player.isFinishing());
        player.onBackPressed();
        assertTrue(player.isFinishing());

        // END is the state ShadowMediaPlayer enters on release(), so reaching it shows the player
        // was released during destroy.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
    }
}
