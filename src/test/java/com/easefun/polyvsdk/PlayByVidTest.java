/*
 * Drives a PolyvVideoView through setVid and its variants under Robolectric and checks what the
 * view reports back. setUp resets StandInServer, gives every media source a one-minute length,
 * grants storage permission and configures the shared PolyvSDKClient singleton with a fresh
 * download folder. It then mounts a view in a new activity. newView wires the prepared and error
 * listeners so each callback appends a string to events. Each test calls a view method, lets await
 * pump the main looper until an expected event string appears, then asserts on the view, on the
 * requests StandInServer recorded and on the source the native player opened last.
 */
package com.easefun.polyvsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

import static com.easefun.polyvsdk.TestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The VOD view playing what a caller names by video id, from the stand-in server or the download
 * folder. Robolectric's media player stands in for the device's: every source lasts a minute.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayByVidTest {
    /**
     * PlayerAddOnsTest reuses both ids. The tests build file names from an id's first 32
     * characters, so for MP4_VID the "_a" tail is dropped and the local file becomes that stem
     * plus "_1.mp4".
     */
    static final String HLS_VID = ServerJobsTest.VID;
    static final String MP4_VID = "a1b2c3d4e5f60718293a4b5c6d7e8f91_a";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * The client is a process-wide singleton, so settings and databases from one test stay in
     * place for the next; setUp re-applies the configuration each time.
     */
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();
    /**
     * Callback strings in arrival order. Tests clear it before a step whose events must not be
     * confused with earlier ones, such as a second "prepared".
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private PolyvVideoView view;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // Robolectric's MediaInfo takes a duration and a preparation delay: 60000 ms long and
        // prepared with no delay, whatever the source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        client.initSetting(RuntimeEnvironment.getApplication());
        // Playing fails without a configured account, so the result is asserted rather than
        // ignored.
        assertTrue(client.settingsWithConfigString(CONFIG, AES_KEY, IV));
        // A new temporary folder per test keeps files copied in one test from being found as
        // downloads in another.
        client.setDownloadDir(temp.newFolder("download"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = newView(new PolyvVideoView(activity));
    }

    @After
    public void tearDown() {
        view.destroy();
    }

    /**
     * Generic so the deprecated ijk view can get the same listeners and still be returned as its
     * own type.
     */
    private <T extends PolyvVideoView> T newView(T videoView) {
        activity.setContentView(videoView);
        videoView.setOnPreparedListener(() -> events.add("prepared"));
        // The cast picks which listener interface the lambda implements. Events read "error "
        // followed by the code the view reports.
        videoView.setOnVideoPlayErrorListener((IPolyvOnVideoPlayErrorListener2) code -> events.add("error " + code));
        return videoView;
    }

    @Test
    public void encryptedVideoIsPlayedOnlineWithItsToken() throws Exception {
        view.setVid(HLS_VID);
        await("prepared");
        assertTrue(view.isPlaying());
        assertEquals(HLS_VID, view.getCurrentVid());
        assertEquals(1, view.getBitRate());
        assertEquals("Sample video", view.getVideo().getTitle());
        // A timeout of 1000 ms lets the token request arrive after the prepared event.
        assertNotNull(StandInServer.await(r -> r.path.equals("/service/v1/token"), 1000));
        // The newest native-invoke message is the source opened last. It must name the bitrate-1
        // playlist and carry a token parameter.
        String opened = IjkVideoView.getNativeInvokeMessages().get(IjkVideoView.getNativeInvokeMessages().size() - 1);
        assertTrue(opened, opened.contains(HLS_VID.substring(0, 32) + "_1.m3u8") && opened.contains("token="));
    }

    @Test
    public void downloadedVideoIsPlayedFromTheFolder() throws Exception {
        // With the third argument true and nothing yet in the download folder, this call ends in
        // an error event, not a play.
        view.setVid(HLS_VID, 1, true);
        await("error 30002");

        File media = new File("stubs/server/data/media");
        File mp4 = new File(client.getDownloadDir(), MP4_VID.substring(0, 32) + "_1.mp4");
        // The copied media and JSON follow the stem + "_1" naming that the folder lookup uses for
        // bitrate 1.
        Files.copy(new File(media, mp4.getName()).toPath(), mp4.toPath());
        Files.copy(Paths.get("stubs/server/data/videos/" + MP4_VID + ".json"),
                new File(client.getDownloadDir(), MP4_VID.substring(0, 32) + "_1.json").toPath());
        view.setVid(MP4_VID, 1, true);
        await("prepared");
        String opened = IjkVideoView.getNativeInvokeMessages().get(IjkVideoView.getNativeInvokeMessages().size() - 1);
        assertTrue(opened, opened.contains(mp4.getAbsolutePath()));
        // A zero timeout only scans requests already recorded. No ".json" request means the video
        // info came from the folder, not the server.
        assertNull(StandInServer.requests.toString(), StandInServer.await(r -> r.path.contains(".json"), 0));
    }

    @Test
    public void brokenDownloadWithoutNetworkIsNetworkDenied() throws Exception {
        view.setVid(MP4_VID);
        await("prepared");
        // Leaves an empty playlist file in the download folder and then drops the active network,
        // so neither the folder nor the server can serve the video.
        Files.write(new File(client.getDownloadDir(), MP4_VID.substring(0, 32) + "_1.m3u8").toPath(), new byte[0]);
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Cleared so the "prepared" from the first play cannot make the final assertFalse pass or
        // fail.
        events.clear();
        view.setVidByStrategy(MP4_VID, 1, 1);
        await("error 20003");
        assertFalse(events.toString(), events.contains("prepared"));
    }

    @Test
    public void bitRateRouteAndModeChanges() throws Exception {
        view.setVid(MP4_VID);
        await("prepared");
        // Both calls are refused: bitrate 1 is already playing, and bitrate 3 has no play path
        // (its getPlayPathWithBitRate is "").
        assertFalse(view.changeBitRate(1));
        assertFalse(view.changeBitRate(3));
        assertTrue(view.getPlayPathWithBitRate(1).contains(MP4_VID.substring(0, 32) + "_1.mp4"));
        assertEquals("", view.getPlayPathWithBitRate(3));
        List<String> paths = new ArrayList<>();
        view.getPlayPathWithBitRateAsync(1, paths::add);
        view.getPlayPathWithBitRateAsync(3, paths::add);
        // Polls at most 100 times 20 ms, about 2 s, pumping the looper so both async callbacks can
        // land. paths.get(0) is then the bitrate-1 answer only if the callbacks arrive in call
        // order.
        for (int i = 0; i < 100 && paths.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(paths.get(0).contains(".mp4"));
        assertEquals("", paths.get(1));

        assertEquals(2, view.getRouteCount());
        events.clear();
        // Switching routes prepares the source again, so "prepared" is awaited after clearing.
        assertTrue(view.changeRoute(2));
        await("prepared");
        assertEquals(2, view.getCurrentRoute());
        // The route-2 path must no longer be on the first route's host.
        assertTrue(view.getCurrentPlayPath(), !view.getCurrentPlayPath().contains("mpv.videocc.net"));

        view.setOnChangeModeListener(mode -> events.add("mode " + mode));
        events.clear();
        // The mode listener fires, and the view then prepares again in audio mode.
        view.changeMode("audio");
        await("mode audio");
        await("prepared");
        assertEquals("audio", view.getCurrentMode());
    }

    @Test
    public void playErrorsForUnknownForeignAndRefusedVideos() throws Exception {
        // An id the server does not know, one from another account and, after the secret is
        // changed, a valid id each give their own error code.
        view.setVid("a1b2c3d4e5000000000000000000dead_a");
        await("error 20014");
        view.setVid(ServerJobsTest.OTHER_VID);
        await("error 20009");
        // Re-applies a config built with a wrong secret. Later tests are unaffected because setUp
        // configures the client again.
        assertTrue(client.settingsWithConfigString(config(USER_ID + ",notthesecret,r,w", AES_KEY, IV), AES_KEY, IV));
        view.setVid(HLS_VID);
        await("error 20010");
    }

    @Test
    public void secondPlayResumesFromTheSavedPosition() throws Exception {
        view.setAutoContinue(true);
        view.setVid(HLS_VID);
        await("prepared");
        // The seek and a looper pass let the view save 30 s as this video's local position.
        view.seekTo(30000);
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        // a keep-play video: the server has no position of this viewer, the local one is used
        view.setVidWithViewerId(HLS_VID, "viewer-2");
        await("prepared");
        assertNotNull(StandInServer.await(r -> r.path.equals("/vod/play-progress"), 0));
        // Resumes within 1000 ms of the saved 30000 ms.
        assertEquals(30000, view.getCurrentPosition(), 1000);

        // played to the end, its position is dropped and stays so when the next play begins
        view.setOnCompletionListener(() -> events.add("completed"));
        // 59500 ms lies in the last second of the 60000 ms source, so one second of looper time
        // reaches completion.
        view.seekTo(59500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("completed");
        view.setVid(HLS_VID);
        assertNull(client.getVideoProgressService().getVideoProgress(HLS_VID));
    }

    @Test
    public void watchStatisticsReachTheServer() throws Exception {
        client.setViewerId("viewer-1");
        view.setVid(MP4_VID);
        await("prepared");
        String playId = view.getPlayId();
        // The view log is sent on a timer, so this waits up to 15 s for the one tagged with this
        // play's id.
        StandInServer.Request viewLog = StandInServer.await(r -> r.path.equals("/v2/view") && playId.equals(r.params().get("pid")), 15000);
        assertNotNull(viewLog);
        assertEquals(MP4_VID, viewLog.params().get("vid"));
        // sid carries the viewer id as URL-safe Base64.
        assertEquals("viewer-1", new String(java.util.Base64.getUrlDecoder().decode(viewLog.params().get("sid"))));
        assertTrue(view.getWatchTimeDuration() > 0);
        assertTrue(view.getStayTimeDuration() > 0);
    }

    @Test
    public void deprecatedIjkViewPlaysByVid() throws Exception {
        // Fully qualified because the imported IjkVideoView is the widget class in another
        // package.
        com.easefun.polyvsdk.ijk.IjkVideoView old = newView(new com.easefun.polyvsdk.ijk.IjkVideoView(activity));
        old.setVid(MP4_VID);
        await("prepared");
        assertTrue(old.isPlaying());
        old.destroy();
    }

    /**
     * Up to 500 rounds of 20 ms, about 10 s. Each round idles the main looper so posted callbacks
     * run. The failure message lists every event seen.
     */
    private void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !events.contains(event); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(events.toString(), events.contains(event));
    }
}
