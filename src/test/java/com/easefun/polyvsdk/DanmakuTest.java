/*
 * Covers three danmaku paths against StandInServer. DanmakuLiveManager polls a video's new danmaku
 * on a background thread and shows them on a DanmakuView. PolyvLiveDanmakuUtil reads message and
 * user lists from the URL it is given. PolyvGoApi sends and reads danmaku and fetches a
 * screenshot. setUp resets the server and seeds one danmaku for the video, so it exists before any
 * poll starts and is never reported as new.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.danmaku.DanmakuInfo;
import com.easefun.polyvsdk.danmaku.DanmakuLiveManager;
import com.easefun.polyvsdk.ijk.live.PolyvLiveDanmakuMessageListResult;
import com.easefun.polyvsdk.ijk.live.PolyvLiveDanmakuUtil;
import com.easefun.polyvsdk.sub.auxilliary.ApiConstants;
import com.easefun.polyvsdk.sub.auxilliary.PolyvGoApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import standin.server.PlayerAddOnService;
import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Danmaku: the latest of a video polled and shown on a danmaku view; the live danmaku lists; a video's
 * danmaku sent and read, and its image, through 007 sub.auxilliary.PolyvGoApi.
 */
@RunWith(RobolectricTestRunner.class)
public class DanmakuTest {
    /**
     * Uses the MP4 video id from PlayByVidTest, which the server knows.
     */
    private static final String VID = PlayByVidTest.MP4_VID;

    @Before
    public void setUp() throws Exception {
        StandInServer.reset();
        // This seeded entry, sent by "u1", is what the list tests expect first and what the Go API
        // read returns at index 0.
        PlayerAddOnService.addDanmaku(VID, "u1", "sent before", "00:00:01");
    }

    @Test
    public void newDanmakuAreFetchedAndShown() throws Exception {
        DanmakuView danmakuView = new DanmakuView(RuntimeEnvironment.getApplication());
        DanmakuLiveManager manager = new DanmakuLiveManager();
        // Written by the poller thread's callback while the test thread reads it, hence the
        // copy-on-write list.
        List<DanmakuInfo> fetched = new CopyOnWriteArrayList<>();
        manager.setNewDanmakuListener(new DanmakuLiveManager.NewDanmakuListener() {
            public void success(List<DanmakuInfo> danmakuInfos) {
                fetched.addAll(danmakuInfos);
            }

            public void fail(int type) {
            }
        });
        // getNewDanmakuAndShow keeps running until manager.release(), so it gets its own thread
        // that is joined at the end.
        Thread poller = new Thread(() -> manager.getNewDanmakuAndShow(VID, 10, danmakuView,
                new BaseDanmakuParser() {
                }, DanmakuContext.create()));
        poller.start();
        // Waits up to 5 s for the first poll, so the next danmaku is added after it and is the
        // only one that counts as new.
        assertNotNull(StandInServer.await(r -> r.path.equals("/v2/danmu"), 5000));
        PlayerAddOnService.addDanmaku(VID, "u2", "hello", "00:00:03");
        // Waits up to 500 × 20 ms = 10 s for the view to show the new danmaku.
        for (int i = 0; i < 500 && danmakuView.getCurrentVisibleDanmakus().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // release ends the polling, and join waits up to 5 s for the thread to finish before the
        // results are read.
        manager.release();
        poller.join(5000);

        // Only "hello" arrived through the listener; the seeded danmaku was already there before
        // the first poll.
        assertEquals(1, fetched.size());
        List<BaseDanmaku> shown = danmakuView.getCurrentVisibleDanmakus();
        assertEquals(1, shown.size());
        assertEquals("hello", shown.get(0).text.toString());
        // The fetched danmaku is shown scrolling right to left, in opaque white ARGB, and marked
        // as live.
        assertEquals(BaseDanmaku.TYPE_SCROLL_RL, shown.get(0).type);
        assertEquals(0xFFFFFFFF, shown.get(0).textColor);
        assertTrue(shown.get(0).isLive);
    }

    @Test
    public void liveDanmakuListsComeFromTheGivenUrl() {
        // The util fetches exactly the URL passed in; the vid query picks the seeded video.
        PolyvLiveDanmakuMessageListResult messages = PolyvLiveDanmakuUtil.getDanmakuMessageList(
                "https://api.polyv.net/v2/danmu/messages?vid=" + VID);
        assertTrue(messages.isOk());
        assertEquals("sent before", messages.getMessageList().get(0).getContent());
        assertEquals("u1", PolyvLiveDanmakuUtil.getDanmakuUserList("https://api.polyv.net/v2/danmu/users?vid=" + VID)
                .getUserList().get(0).getUserName());
    }

    @Test
    public void danmakuAreSentAndReadAndTheImageFetchedThroughTheGoApi() throws Exception {
        PolyvGoApi api = new Retrofit.Builder().baseUrl(ApiConstants.POLYV_GO_URL)
                .addConverterFactory(GsonConverterFactory.create()).build().create(PolyvGoApi.class);
        Map<String, Object> danmaku = new HashMap<>();
        danmaku.put("vid", VID);
        danmaku.put("time", "00:00:05");
        danmaku.put("fontSize", "18");
        danmaku.put("fontMode", "top");
        danmaku.put("fontColor", "0xFF0000");
        // The same map is reused with only "msg" changed, so both sends carry the same time, size,
        // mode and colour.
        for (String msg : new String[]{"first", "second"}) {
            danmaku.put("msg", msg);
            assertTrue(api.sendDanmaku(danmaku).execute().isSuccessful());
        }
        // An empty message is refused, and the server does not store it.
        danmaku.put("msg", "");
        assertFalse(api.sendDanmaku(danmaku).execute().isSuccessful());

        Map<String, Object> video = new HashMap<>();
        video.put("vid", VID);
        List<DanmakuInfo> read = api.getDanmaku(video).execute().body();
        // The read returns every danmaku of the video in send order: the seeded one, then "first"
        // and "second".
        assertEquals(3, read.size());
        assertEquals("sent before", read.get(0).getMsg());
        assertEquals("first", read.get(1).getMsg());
        assertEquals("second", read.get(2).getMsg());
        assertEquals("top", read.get(2).getFontMode());
        assertEquals("0xFF0000", read.get(2).getFontColor());
        // The screenshot body matches first.jpg from the server's media folder byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/media/first.jpg").toPath()),
                api.screenshot(video).execute().body().bytes());
    }
}
