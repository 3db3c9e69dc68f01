package com.easefun.polyvsdk;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static com.easefun.polyvsdk.TestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old full-screen player, opened as an app opens it: an Intent with the "vid" extra. It checks
 * the account's user JSON (readtoken, flow) and the video JSON on the stand-in server, then plays
 * the video's MP4 in its VideoView, or shows why it refuses and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();

    @Before
    public void setUp() {
        StandInServer.reset();
        client.initSetting(RuntimeEnvironment.getApplication());
        assertTrue(client.settingsWithConfigString(CONFIG, AES_KEY, IV));
    }

    @Test
    public void openedByVidItPlaysTheVideo() throws Exception {
        VideoViewActivity activity = open(PlayByVidTest.MP4_VID);
        ShadowVideoView videoView = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        String mp4 = "https://mpv.videocc.net/a1b2c3d4e5/0/a1b2c3d4e5f60718293a4b5c6d7e8f91_1.mp4";
        await(() -> mp4.equals(videoView.getVideoURIString()));
        assertNotNull(StandInServer.await(r -> r.host.equals("v.videocloud.example")
                && r.path.equals("/userjson/" + USER_ID + ".js"), 0));

        // Robolectric's VideoView opens no MediaPlayer, so the step of the platform's openVideo that
        // hands the view to its MediaController is done here; then the player reports prepared.
        VideoView player = activity.findViewById(R.id.videoView);
        ((MediaController) ReflectionHelpers.getField(player, "mMediaController")).setMediaPlayer(player);
        videoView.getOnPreparedListener().onPrepared(null);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.imageLoading).getVisibility());
        assertFalse(activity.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesAVideoOfAnotherAccount() throws Exception {
        VideoViewActivity activity = open(ServerJobsTest.OTHER_VID);
        await(activity::isFinishing);
        assertEquals("readtoken不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((VideoView) activity.findViewById(R.id.videoView)).getVideoURIString());
        assertNull(StandInServer.await(r -> r.path.contains("/videojson/"), 0));
    }

    private VideoViewActivity open(String vid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("vid", vid);
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
