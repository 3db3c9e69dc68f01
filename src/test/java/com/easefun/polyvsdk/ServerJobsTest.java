/*
 * Runs the SDK's network jobs against StandInServer and checks what they return, what they store
 * locally and what requests reach the server. The jobs covered are fetching and caching a video's
 * JSON, listing and deleting the account's videos, refusal under a wrong secret, writing and
 * uploading a log, a QoS error report, requests through HTTP DNS, and a video's PPT JSON.
 * PolyvSDKClient is a singleton shared by every test, so setUp resets the server and configures
 * the client again before each one. Asynchronous jobs are checked by polling, either for a
 * callback or for a request recorded by StandInServer.
 */
package com.easefun.polyvsdk;

import android.os.Looper;

import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequestResult;
import com.easefun.polyvsdk.qos.PolyvQOSAnalytics;
import com.easefun.polyvsdk.util.PolyvAPIHelper;
import com.easefun.polyvsdk.util.PolyvReqUtils;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoJSON;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.StandInServer;

import static com.easefun.polyvsdk.TestAccount.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's jobs that talk to the vendor's services, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Package-visible so other tests reuse them. The delete of OTHER_VID fails below, and
     * VideoViewActivityTest opens it as a video of another account.
     */
    static final String VID = "a1b2c3d4e5f60718293a4b5c6d7e8f90_a";
    static final String OTHER_VID = "b0b0b0b0b0f60718293a4b5c6d7e8f90_b";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final PolyvSDKClient client = PolyvSDKClient.getInstance();

    @Before
    public void setUp() throws Exception {
        // Resets the server first, so that changes such as the delete in
        // videoListAndDeleteWorkOnTheAccountsVideos do not leak into the next test.
        StandInServer.reset();
        client.initSetting(RuntimeEnvironment.getApplication());
        // The decryption only works with the same key and IV that TestAccount.config used to
        // encrypt CONFIG.
        assertTrue(client.settingsWithConfigString(CONFIG, AES_KEY, IV));
        // A new folder per test, so the log test finds exactly one day folder under it.
        client.setDownloadDir(temp.newFolder("download"));
    }

    @Test
    public void videoInfoComesFromTheServerAndIsCached() throws Exception {
        // Result type 1 is what a found video gives here; the unknown video below gives 4.
        PolyvNetVideoJSONRequestResult result = PolyvNetVideoJSONRequest.requestVideoJSON(null, VID, null, null);
        assertEquals(1, result.getResultType());
        assertEquals("Sample video", result.getVideoVO().getTitle());
        assertEquals(1, result.getVideoVO().getDfNum());
        // The same fetch also stored the video in the client's DB service and kept its raw JSON,
        // which getVideoJson returns.
        assertEquals("Sample video", client.getVideoDBService().getVideo(VID, false).getTitle());
        assertTrue(PolyvSDKClient.getVideoJson(VID).contains("\"code\":200"));

        assertEquals("60", PolyvSDKUtil.loadVideoJSON2Video(VID).getDuration());

        AtomicReference<Video> loaded = new AtomicReference<>();
        // loadVideo reports through a callback rather than a return value. The loop waits up to
        // 100 × 20 ms and idles the main looper each time, so that a callback posted to the main
        // thread gets to run.
        PolyvVideoVO.loadVideo(VID, loaded::set);
        for (int i = 0; i < 100 && loaded.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Sample video", loaded.get().getTitle());
    }

    @Test
    public void unknownVideoGivesNoInfo() {
        String unknown = "a1b2c3d4e5000000000000000000dead_a";
        assertEquals(4, PolyvNetVideoJSONRequest.requestVideoJSON(null, unknown, null, null).getResultType());
        // Nothing is cached for an unknown video: the JSON comes back empty and there is no DB
        // row.
        assertEquals("", PolyvSDKClient.getVideoJson(unknown));
        assertNull(client.getVideoDBService().getVideo(unknown));
    }

    @Test
    public void videoListAndDeleteWorkOnTheAccountsVideos() throws Exception {
        // One page of 10 holds all three of the account's videos.
        List<RestVO> list = client.getVideoList(1, 10);
        assertEquals(3, list.size()); // the HLS sample, the MP4 sample and the video package sample
        assertEquals(VID, list.get(0).getVid());
        assertEquals("Sample video", list.get(0).getTitle());

        assertFalse(client.deleteVideo(OTHER_VID));
        // After VID is deleted, the list shrinks from 3 to 2 and no longer starts with VID.
        assertTrue(client.deleteVideo(VID));
        assertEquals(2, client.getVideoList(1, 10).size());
        assertFalse(VID.equals(client.getVideoList(1, 10).get(0).getVid()));
    }

    @Test
    public void videoListIsRefusedWithAnotherSecret() throws Exception {
        // The wrong secret still decrypts and is accepted locally. The server then refuses the
        // list, which comes back empty rather than as an exception.
        assertTrue(client.settingsWithConfigString(config(USER_ID + ",wrongsecret,r,w", AES_KEY, IV), AES_KEY, IV));
        assertEquals(0, client.getVideoList(1, 10).size());
    }

    @Test
    public void logIsWrittenUnderTheDownloadFolderAndUploaded() throws Exception {
        PolyvLogFile.launcher(new PolyvStatisticsVideoJSON(PolyvSDKUtil.getPid(), VID, PolyvStatisticsVideoJSON.GET_VIDEO_JSON),
                new ArrayList<>(Collections.singletonList("boom")), new ArrayList<>(Arrays.asList("line")));
        // await polls the server's recorded requests for up to 10000 ms and gives null if none
        // matches.
        StandInServer.Request upload = StandInServer.await(r -> r.path.equals("/v4/vod/save-elog"), 10000);
        assertNotNull(upload);
        assertEquals(USER_ID, upload.params().get("userId"));
        assertTrue(upload.params().get("log").contains("boom"));

        // The log goes to <download dir>/polyvlog/<day folder>/, and its contents include the vid.
        File[] days = new File(client.getDownloadDir(), "polyvlog").listFiles();
        assertEquals(1, days.length);
        File[] logs = days[0].listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), "UTF-8").contains(VID));
    }

    @Test
    public void qosReportReachesTheServer() throws Exception {
        // The report is sent off the calling thread, so the test waits for it at the server.
        PolyvQOSAnalytics.error("pid-1", VID, PolyvQOSAnalytics.LOAD_VIDEO_FAILURE, "p1", "p2");
        StandInServer.Request qos = StandInServer.await(r -> r.path.equals("/qos"), 10000);
        assertNotNull(qos);
        assertEquals("error", qos.params().get("type"));
        assertEquals(USER_ID, qos.params().get("uid"));
        assertEquals(PolyvQOSAnalytics.LOAD_VIDEO_FAILURE, qos.params().get("error"));
    }

    @Test
    public void requestsGoThroughHttpDnsWhenItIsOn() throws Exception {
        client.enableHttpDns(true);
        assertNotNull(client.getHttpDnsService());
        // The host's address arrives asynchronously and stays null until then, so the loop polls
        // for up to about 2 s.
        for (int i = 0; i < 100 && client.getHttpDnsService().getIpByHostAsync("player.polyv.net") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1", client.getHttpDnsService().getIpByHostAsync("player.polyv.net"));
        assertEquals(1, PolyvNetVideoJSONRequest.requestVideoJSON(null, VID, true, null, null).getResultType());
        // Turned off again so later tests on the singleton client do not go through HTTP DNS.
        client.enableHttpDns(false);
    }

    @Test
    public void pptJsonOfAVideo() {
        PolyvReqUtils.Data data = PolyvAPIHelper.getPPTJson(VID);
        assertEquals(200, data.responseCode);
        assertTrue(data.getString().contains("Opening"));
    }
}
