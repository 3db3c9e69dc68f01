package com.easefun.polyvsdk;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.live.PolyvLiveSDKClient;
import com.easefun.polyvsdk.live.chat.IPolyvLivePPTView;
import com.easefun.polyvsdk.live.chat.PolyvChatManager;
import com.easefun.polyvsdk.live.chat.PolyvChatMessage;
import com.easefun.polyvsdk.live.chat.PolyvLiveSurfaceView;
import com.easefun.polyvsdk.live.chat.PolyvLiveTextureView;
import com.easefun.polyvsdk.live.video.PolyvLivePlayErrorReason;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;
import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;
import com.easefun.polyvsdk.video.PolyvVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    @Test
    public void chatMessagesReachTheOthersInTheRoom() throws Exception {
        PolyvChatManager alice = chatUser("alice");
        PolyvChatManager bob = chatUser("bob");
        assertFalse("not logged in yet", alice.sendChatMsg(new PolyvChatMessage("too early")));
        alice.login(LIVE, "", "");
        assertEquals("alice DISCONNECT invalid parameter nickName is empty", events.get(0));
        alice.login(LIVE, "sess100001", "Alice");
        bob.login(LIVE, "sess100001", "Bob");
        await("alice LOGINSUCCESS");
        await("bob LOGINSUCCESS");
        assertTrue(ChatServer.start().awaitUser(LIVE, alice.getUserId(), 2000));

        PolyvChatMessage hello = new PolyvChatMessage("hello\n\"all\"");
        assertTrue(alice.sendChatMsg(hello));
        assertTrue(hello.isSendSuccess());
        await("bob hears Alice: hello\\n''all''");
        assertFalse("a speaker does not hear herself", events.contains("alice hears Alice: hello\\n''all''"));

        alice.disconnect();
        assertEquals(PolyvChatManager.ConnectStatus.DISCONNECT, alice.getConnectStatus());
        await(() -> ChatServer.start().users(LIVE).size() == 1, events::toString);
        assertFalse(alice.sendChatMsg(new PolyvChatMessage("gone")));
        bob.disconnect();
    }

    @Test
    public void slideEventsOfTheChatDrawOnBothPptViews() throws Exception {
        for (IPolyvLivePPTView pptView : new IPolyvLivePPTView[]{new PolyvLiveSurfaceView(activity), new PolyvLiveTextureView(activity)}) {
            StandInServer.reset();
            ChatServer.reset();
            events.clear();
            PolyvChatManager chatManager = new PolyvChatManager();
            FrameLayout layout = new FrameLayout(activity);
            FrameLayout videoParent = new FrameLayout(activity);
            view = new PolyvLiveVideoView(activity);
            view.setOnPreparedListener(() -> events.add("prepared"));
            videoParent.addView(view);
            layout.addView(videoParent, new FrameLayout.LayoutParams(320, 180));
            layout.addView(pptView.getView(), new FrameLayout.LayoutParams(640, 360));
            activity.setContentView(layout);
            pptView.setLoadErrorListener((tips, code) -> events.add("ppt error " + code + " " + tips));
            pptView.setCloseCamListener(closed -> events.add("camera closed " + closed));
            pptView.initParams(chatManager, view);
            view.setPPTLiveDrawView(pptView, true);
            pptView.setNextLive(LIVE, "sess100001", "Viewer");
            assertFalse("logs in once the surface exists", ChatServer.start().awaitUser(LIVE, chatManager.getUserId(), 200));
            surfaceReady(pptView);
            await(() -> chatManager.getConnectStatus() == PolyvChatManager.ConnectStatus.LOGINSUCCESS, events::toString);
            assertEquals(PolyvChatManager.USERTYPE_SLICE, chatManager.getUserType());
            view.setPPTLivePlay(USER_ID, LIVE);
            await("prepared");
            assertTrue(pptView.isResumeStatus());

            // each view its own slides (the image loader keeps what it has loaded)
            String autoId = pptView instanceof PolyvLiveSurfaceView ? "1001" : "1002";
            ChatServer.start().sendToRoom(LIVE, "message", "{\"EVENT\":\"onSliceID\",\"data\":{\"autoId\":" + autoId + ",\"pageId\":0,"
                    + "\"isCamClosed\":0,\"isShareOpen\":0,\"sessionId\":\"sess100001\",\"timeStamp\":0}}");
            assertNotNull(awaitRequest(r -> r.path.equals("/ppt/" + autoId + "/0/slide.png")));
            assertNotNull(StandInServer.await(r -> r.path.equals("/get/oneJson") && autoId.equals(r.params().get("autoId")), 0));
            assertNotNull(awaitRequest(r -> r.path.equals("/front/pptContent") && "sess100001".equals(r.params().get("sessionId"))));
            ChatServer.start().sendToRoom(LIVE, "message", "{\"EVENT\":\"onSliceControl\",\"roomId\":\"100001\","
                    + "\"data\":{\"type\":\"switchpage\",\"autoId\":" + autoId + ",\"pageId\":1}}");
            assertNotNull(awaitRequest(r -> r.path.equals("/ppt/" + autoId + "/1/slide.png")));
            await("camera closed false");
            assertTrue(events.toString(), events.stream().noneMatch(event -> event.startsWith("ppt error")));
            pptView.destroy(true);
            assertEquals(PolyvChatManager.ConnectStatus.DISCONNECT, chatManager.getConnectStatus());
            view.destroy();
        }
    }

    @Test
    public void pptOfARecordingFollowsTheVodPosition() throws Exception {
        PolyvSDKClient client = PolyvSDKClient.getInstance();
        client.initSetting(RuntimeEnvironment.getApplication());
        assertTrue(client.settingsWithConfigString(TestAccount.CONFIG, TestAccount.AES_KEY, TestAccount.IV));
        PolyvVideoView vodView = new PolyvVideoView(activity);
        PolyvLiveSurfaceView pptView = new PolyvLiveSurfaceView(activity);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(vodView, new FrameLayout.LayoutParams(320, 180));
        layout.addView(pptView, new FrameLayout.LayoutParams(640, 360));
        activity.setContentView(layout);
        pptView.setLoadErrorListener((tips, code) -> events.add("ppt error " + code + " " + tips));
        pptView.initParams(vodView);
        surfaceReady(pptView);
        pptView.setPPTPlaybackData(LIVE, "sess100001", false);
        await(() -> pptView.getPPTPlaybackData() != null, events::toString);
        assertEquals(3, pptView.getPPTPlaybackData().size());
        vodView.setVid(PlayByVidTest.MP4_VID);
        assertNotNull("the first page at 0 s", awaitRequest(r -> r.path.equals("/ppt/1003/0/slide.png")));
        assertNull(StandInServer.await(r -> r.path.equals("/ppt/1003/1/slide.png"), 0));
        vodView.seekTo(31000);
        assertNotNull("the page switched to at 30 s", awaitRequest(r -> r.path.equals("/ppt/1003/1/slide.png")));
        assertTrue(events.toString(), events.stream().noneMatch(event -> event.startsWith("ppt error")));
        pptView.destroy();
        vodView.destroy();
    }

    /** What the platform does once a PPT view's surface exists. */
    private static void surfaceReady(IPolyvLivePPTView pptView) {
        if (pptView instanceof PolyvLiveSurfaceView) {
            ((PolyvLiveSurfaceView) pptView).surfaceCreated(((PolyvLiveSurfaceView) pptView).getHolder());
        } else {
            ((PolyvLiveTextureView) pptView).onSurfaceTextureAvailable(null, 640, 360);
        }
    }

    private StandInServer.Request awaitRequest(java.util.function.Predicate<StandInServer.Request> match) throws InterruptedException {
        StandInServer.Request[] found = new StandInServer.Request[1];
        await(() -> (found[0] = StandInServer.requests.stream().filter(match).findFirst().orElse(null)) != null,
                () -> events + " " + StandInServer.requests);
        return found[0];
    }

    private PolyvChatManager chatUser(final String name) {
        PolyvChatManager chatManager = new PolyvChatManager();
        chatManager.setOnChatManagerListener(new PolyvChatManager.ChatManagerListener() {
            @Override
            public void connectStatus(PolyvChatManager.ConnectStatus status) {
                events.add(name + " " + status + (status == PolyvChatManager.ConnectStatus.DISCONNECT ? " " + status.getDescribe() : ""));
            }

            @Override
            public void receiveChatMessage(PolyvChatMessage msg) {
                if (msg.getChatType() == PolyvChatMessage.CHATTYPE_RECEIVE) {
                    events.add(name + " hears " + msg.getUser().getNick() + ": " + msg.getValues()[0]);
                }
            }
        });
        return chatManager;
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
