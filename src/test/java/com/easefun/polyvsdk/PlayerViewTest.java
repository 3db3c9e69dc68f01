/*
 * Drives a PolyvVideoView inside a Robolectric activity, backed by Robolectric's shadow media
 * player, which setUp tells that the sample file lasts 10000 ms. Each test sets a source, then
 * runs the main looper so that queued preparation, playback and listener callbacks execute. The
 * listeners wired in setUp append short words to the shared events list, which the tests check
 * afterwards. Position callbacks and completion are reached by moving the looper's clock forward
 * rather than by waiting in real time.
 */
package com.easefun.polyvsdk;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;

import com.easefun.polyvsdk.application.PolyvSettings;
import com.easefun.polyvsdk.ijk.PolyvPlayerScreenRatio;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VOD view playing a file or a URL, created as an app creates it. Robolectric's media player
 * is the host's player: the test tells it how long each source lasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerViewTest {
    /**
     * Only this path gets media info in setUp; the broken path in unplayableFileGivesThePlayError
     * has none registered.
     */
    private static final String FILE = "/sdcard/movies/sample.mp4";
    private Activity activity;
    private PolyvVideoView view;
    /**
     * JUnit builds a new test object for each method, so every test starts with an empty log.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay, so prepare
        // completes on the next looper idle; fileIsPlayedToItsEnd relies on the 10000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILE), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // setup() takes the activity through create, start and resume, so the view is attached to
        // a live window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PolyvVideoView(activity);
        activity.setContentView(view);
        view.setOnPreparedListener(() -> events.add("prepared"));
        // Play, pause and completion each log one word, so tests can check which transitions
        // happened without counting them.
        view.setOnPlayPauseListener(new IPolyvOnPlayPauseListener() {
            public void onPause() {
                events.add("pause");
            }

            public void onPlay() {
                events.add("play");
            }

            public void onCompletion() {
                events.add("end");
            }
        });
        // The cast picks the IPolyvOnVideoPlayErrorListener2 type for the lambda; the logged text
        // is "error " followed by the numeric code.
        view.setOnVideoPlayErrorListener((IPolyvOnVideoPlayErrorListener2) code -> events.add("error " + code));
    }

    @Test
    public void fileIsPlayedToItsEnd() {
        view.setVideoPath(FILE);
        // One idle lets preparation finish, and the assertions below expect playback to have
        // started with no start() call.
        idle();
        assertTrue(events.contains("prepared"));
        assertTrue(view.isPlaying());
        assertEquals(10000, view.getDuration());
        // Registered after preparation with a 500 ms interval, so the 11 s advance below covers
        // many intervals.
        view.setOnGetCurrentPositionListener(500, (vid, position) -> events.add("position"));

        // Moves the looper clock 11 s, one second past the 10000 ms duration, so both the delayed
        // position callbacks and completion run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(events.contains("position"));
        assertTrue(events.contains("end"));
        assertTrue(view.isCompletedState());
    }

    @Test
    public void transportControlsAndState() {
        // The seek listener is set before the source so that it is in place for the seek below.
        view.setOnSeekCompleteListener(() -> events.add("seeked"));
        view.setVideoPath(FILE);
        idle();
        view.pause();
        idle();
        assertTrue(view.isPausState());
        assertTrue(events.contains("pause"));

        // 4000 ms within the 10000 ms source; while paused, the position is expected to equal the
        // seek target exactly.
        view.seekTo(4000);
        idle();
        assertTrue(events.contains("seeked"));
        assertEquals(4000, view.getCurrentPosition());

        view.setSpeed(1.5f);
        assertEquals(1.5f, view.getSpeed(), 0f);
        view.start();
        idle();
        assertTrue(view.isPlaying());

        // release stops playback; destroy comes last because the view is not used afterwards.
        view.release();
        assertFalse(view.isPlaying());
        view.destroy();
    }

    @Test
    public void unplayableFileGivesThePlayError() {
        // No media info is registered for this path, so preparation fails and code 20001 is
        // expected with no prepared event.
        view.setVideoPath("/sdcard/movies/broken.mp4");
        idle();
        // The event list is the failure message, so a failing run shows what arrived instead.
        assertTrue(events.toString(), events.contains("error 20001"));
        assertFalse(events.contains("prepared"));
    }

    @Test
    public void settingsAspectVolumeBrightnessAndScreenshot() {
        PolyvSettings settings = new PolyvSettings(activity);
        // Switching to the audio render type reads back 0, and switching back to video restores
        // the 1 set here.
        settings.setRenderViewType(1);
        settings.changeToAudioRenderViewType();
        assertEquals(0, settings.getRenderViewType());
        settings.changeToVideoRenderViewType();
        assertEquals(1, settings.getRenderViewType());
        settings.setUsingMediaCodec(true);
        assertTrue(settings.getUsingMediaCodec());

        view.setVideoPath(FILE);
        idle();
        // Set after the source is prepared, so aspect ratio, volume and screenshot act on a loaded
        // player.
        view.setAspectRatio(PolyvPlayerScreenRatio.AR_16_9_FIT_PARENT);
        assertEquals(PolyvPlayerScreenRatio.AR_16_9_FIT_PARENT, view.getCurrentAspectRatio());
        view.setVolume(40);
        assertEquals(40, view.getVolume());
        view.setBrightness(activity, 80);
        assertEquals(80, view.getBrightness(activity));
        assertNotNull(view.screenshot());
    }

    @Test
    public void playlistContentHasItsKeyPutBehindThePrefix() throws Exception {
        // A minimal HLS playlist with one AES-128 key URI and one segment, both relative.
        String playlist = "#EXTM3U\n#EXT-X-KEY:METHOD=AES-128,URI=\"v_1.key\"\n#EXTINF:10,\nv_1_0.ts\n";
        // The prefix goes in front of each relative URI in the content; the last argument is null.
        view.setVideoContentPrefixURLString("https://hls.example/v/", playlist.getBytes(StandardCharsets.UTF_8), null);
        // The player's data source is a local file URI; reading that file back shows the rewritten
        // playlist.
        File opened = new File(Uri.parse(view.getMediaPlayer().getDataSource()).getPath());
        String text = new String(Files.readAllBytes(opened.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("URI=\"https://hls.example/v/v_1.key\""));
        // The segment line keeps its surrounding newlines, so only the URI text itself is changed.
        assertTrue(text, text.contains("\nhttps://hls.example/v/v_1_0.ts\n"));
    }

    /**
     * Runs every task already due on the main looper without moving its clock.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
