package com.easefun.polyvsdk;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.live.PolyvLiveSDKClient;
import com.easefun.polyvsdk.live.video.PolyvLivePlayErrorReason;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;
import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.server.ChatServer;
import standin.server.StandInServer;

import static com.easefun.polyvsdk.TestAccount.USER_ID;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Live playback, chat, PPT, recorded-playback lookup and link-mic against the stand-in server's live
 * services (LiveServices, data/live) and chat server. Channel 100001 is live, 100002 not live with a
 * recording, 100003 refused by its restrict, 200001 belongs to another user.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    static final String LIVE = "100001";
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    private PolyvLiveVideoView view;

    @Before
    public void setUp() {
        StandInServer.reset();
        ChatServer.reset();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        PolyvLiveSDKClient.getInstance().setAesKeyAndIv("livechannelkey01", "livechannel_iv01");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PolyvLiveVideoView(activity);
        activity.setContentView(view);
        view.setOnPreparedListener(() -> events.add("prepared"));
        view.setOnVideoPlayListener(() -> events.add("play"));
        view.setOnVideoPlayErrorListener(reason -> events.add("error " + reason));
        view.setOnNoLiveAtPresentListener(() -> events.add("no live"));
        view.setOnNoLivePlaybackListener((url, sessionId, name, isList) -> events.add("playback " + url + " " + name));
    }

    @Test
    public void liveChannelPlaysItsProtectedStream() throws Exception {
        view.setLivePlay(USER_ID, LIVE);
        await("prepared");
        await("play");
        assertTrue(view.isPlayState());
        String opened = lastOpened();
        assertTrue(opened, opened.endsWith("http://pull2.videocc.net/record/a1b2c3d4e5live01.flv?wsSecret=5f2b1c0d&wsTime=1700000000"));
        assertNotNull(StandInServer.await(r -> r.path.equals("/liveservice/v1/encrypted_a1b2c3d4e5_100001.json"), 0));
        assertNull("the encrypted channel JSON decoded", StandInServer.await(r -> r.path.startsWith("/service/v1/channel_"), 0));
        assertNotNull(StandInServer.await(r -> r.path.equals("/v1/live/loading") && LIVE.equals(r.params().get("cid")), 2000));
        StandInServer.Request viewLog = StandInServer.await(r -> r.path.equals("/v1/view"), 6000);
        assertNotNull(viewLog);
        assertEquals(USER_ID, viewLog.params().get("uid"));
        assertTrue(view.getWatchTimeDuration() >= 2);
        view.destroy();
    }

    @Test
    public void refusedPlaysReportWhy() throws Exception {
        PolyvLiveSDKClient.getInstance().setAesKeyAndIv("YOUR_LIVE_AES_KEY", "YOUR_LIVE_AES_IV");
        view.setLivePlay(USER_ID, "200001");
        await("error LIVE_UID_NOT_EQUAL");
        assertNotNull("read from the plain channel JSON", StandInServer.await(r -> r.path.equals("/service/v1/channel_a1b2c3d4e5_200001.json"), 0));
        view.setLivePlay(USER_ID, "100003");
        await("error RESTRICT_ERROR 服务已过期");
        view.setLivePlay(USER_ID, "100009");
        await("error CHANNEL_NULL");
        assertTrue(events.toString(), !events.contains("prepared"));
    }

    @Test
    public void channelNotLiveOffersItsRecording() throws Exception {
        view.setLivePlay(USER_ID, "100002");
        await("no live");
        view.setOpenNotLivePlayback(true);
        view.setLivePlay(USER_ID, "100002");
        await("playback http://hls.videocc.net/record/a1b2c3d4e5f60718293a4b5c6d7e8f90_1.m3u8 Evening class");
    }

    @Test
    public void imageAdvertCountsDownBeforeTheStream() throws Exception {
        PolyvLiveAuxiliaryVideoView advertView = new PolyvLiveAuxiliaryVideoView(activity);
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(view);
        layout.addView(advertView);
        view.setOnAdvertisementOutListener(new PolyvLiveVideoViewListener.OnAdvertisementOutListener() {
            @Override
            public void onOut(PolyvLiveChannelVO.ADMatter adMatter) {
                events.add("advert " + adMatter.getMatterUrl() + " " + adMatter.getTimeSize());
            }

            @Override
            public void onClick(PolyvLiveChannelVO.ADMatter adMatter) {
            }
        });
        view.setOnAdvertisementCountDownListener(new PolyvLiveVideoViewListener.OnAdvertisementCountDownListener() {
            @Override
            public void onCountDown(int remaining) {
                events.add("count " + remaining);
            }

            @Override
            public void onEnd(PolyvLiveChannelVO.ADMatter adMatter) {
                events.add("advert end");
            }
        });
        view.setAuxiliaryVideoView(advertView);
        view.setOpenAd(true);
        view.setLivePlay(USER_ID, LIVE);
        await("advert http://livestatic.videocc.net/advert/first.jpg 2");
        assertTrue(advertView.isRunning());
        assertNotNull(StandInServer.await(r -> r.path.equals("/v1/live/advert"), 2000));
        for (int i = 0; i < 50 && !events.contains("play"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        assertEquals(Arrays.asList("advert http://livestatic.videocc.net/advert/first.jpg 2", "count 2", "count 2", "count 1",
                "advert end", "prepared", "play"), events);
        assertFalse(advertView.isRunning());
    }

    @Test
    public void waitingImageLoopsWhileNotLive() throws Exception {
        view.setOnWillPlayWaittingListener(cover -> events.add("waiting " + cover));
        view.setOpenWait(true);
        view.setLivePlay(USER_ID, "100002");
        await("prepared");
        assertEquals("waiting false", events.get(0));
        assertTrue(lastOpened(), lastOpened().endsWith("http://livestatic.videocc.net/wait/a1b2c3d4e5f60718293a4b5c6d7e8f91_1.mp4"));
        assertTrue(view.isPlaying());
    }

    @Test
    public void marqueeOfTheChannelIsHandedOut() throws Exception {
        view.setOpenMarquee(true);
        view.setOnGetMarqueeVoListener(marquee -> events.add("marquee " + marquee.getText() + " " + marquee.getFontSize()
                + " " + marquee.getFontColor() + " " + marquee.getOpacity()));
        view.setLivePlay(USER_ID, LIVE);
        await("marquee a1b2c3d4e5 live 20 #FFFFFF 0.5");
        // a channel without a marquee is refused while the marquee is on
        view.setLivePlay(USER_ID, "100003");
        await("error CHANNEL_NULL");
    }

    private static String lastOpened() {
        List<String> opened = IjkVideoView.getNativeInvokeMessages();
        return opened.get(opened.size() - 1);
    }

    private void await(String event) throws InterruptedException {
        await(() -> events.contains(event), events::toString);
    }

    static void await(BooleanSupplier condition, java.util.function.Supplier<String> message) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(message.get(), condition.getAsBoolean());
    }
}
