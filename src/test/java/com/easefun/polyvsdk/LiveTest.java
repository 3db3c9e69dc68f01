/*
 * Drives the live-video, chat, PPT, playback-lookup, quiz and link-mic APIs under Robolectric and
 * checks them against requests recorded by StandInServer and rooms held by ChatServer. Listeners
 * turn callbacks into plain strings in the shared events list, and tests wait for exact strings
 * with await. That method sleeps and drains the main looper until the string appears or about ten
 * seconds of polling pass. Request checks go through StandInServer.await or awaitRequest, so a
 * test can assert both what the SDK reported and which paths and parameters it used. setUp resets
 * both servers and builds a fresh activity and PolyvLiveVideoView per test, and tearDown destroys
 * the view and resets the chat server.
 */
package com.easefun.polyvsdk;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.live.PolyvLiveSDKClient;
import com.easefun.polyvsdk.live.chat.IPolyvLivePPTView;
import com.easefun.polyvsdk.live.chat.PolyvChatManager;
import com.easefun.polyvsdk.rtmp.chat.PolyvChatMessage;
import com.easefun.polyvsdk.live.chat.PolyvLiveSurfaceView;
import com.easefun.polyvsdk.live.chat.PolyvLiveTextureView;
import com.easefun.polyvsdk.live.chat.api.PolyvChatQuiz;
import com.easefun.polyvsdk.live.chat.api.listener.PolyvChatQuizListener;
import com.easefun.polyvsdk.live.chat.linkmic.api.PolyvMicrophoneStatus;
import com.easefun.polyvsdk.live.chat.linkmic.api.PolyvOnlineLinkMicUsers;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinLeaveEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinRequestEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinResponseEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinSuccessEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvMicrophoneEvent;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvMicrophoneStatusEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvOnlineLinkMicUsersEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.listener.PolyvMicrophoneStatusListener;
import com.easefun.polyvsdk.live.chat.linkmic.api.listener.PolyvOnlineLinkMicUsersListener;
import com.easefun.polyvsdk.live.chat.linkmic.module.AGEventHandler;
import com.easefun.polyvsdk.live.chat.linkmic.module.PolyvLinkMicManager;
import com.easefun.polyvsdk.live.chat.playback.api.PolyvLivePlayback;
import com.easefun.polyvsdk.live.chat.playback.api.PolyvLiveRecordFiles;
import com.easefun.polyvsdk.live.chat.playback.api.PolyvLiveRestrict;
import com.easefun.polyvsdk.live.chat.playback.api.PolyvLive_Status;
import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLivePlaybackEntity;
import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveRecordFilesEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLivePlaybackListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveRecordFilesListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveRestrictListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusNorListener;
import com.easefun.polyvsdk.live.eventreport.EventReporter;
import com.easefun.polyvsdk.live.video.PolyvLiveMediaController;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;
import com.easefun.polyvsdk.live.video.auxiliary.PolyvLiveAuxiliaryVideoView;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;
import com.easefun.polyvsdk.video.PolyvVideoView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
    /**
     * The channel most tests play, query or log into. It also serves as the chat room id.
     */
    static final String LIVE = "100001";
    /**
     * With APP_SECRET, this signs the record-file and playback lookups. A different secret makes
     * the record-file lookup fail with code 10005.
     */
    static final String APP_ID = "a1b2c3d4e5live";
    static final String APP_SECRET = "livesecret000001";
    /**
     * A copy-on-write list lets callbacks append while the test thread scans it with contains and
     * toString, without a ConcurrentModificationException.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private Activity activity;
    /**
     * slideEventsOfTheChatDrawOnBothPptViews reassigns this field, so tearDown destroys whichever
     * view was created last.
     */
    private PolyvLiveVideoView view;

    @Before
    public void setUp() {
        // Starting from empty server state keeps checks such as the single live-status request
        // count from seeing an earlier test's traffic.
        StandInServer.reset();
        ChatServer.reset();
        // Every data source opened through Robolectric's MediaPlayer shadow reports a 60000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // liveChannelPlaysItsProtectedStream relies on this key and IV to read the encrypted
        // channel file. refusedPlaysReportWhy swaps them, and the plain channel JSON is then
        // requested.
        PolyvLiveSDKClient.getInstance().setAesKeyAndIv("livechannelkey01", "livechannel_iv01");
        // setup() takes the activity through create, start and resume, so views set as its content
        // are attached to a window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PolyvLiveVideoView(activity);
        activity.setContentView(view);
        // Each callback becomes a fixed string, and tests await that exact text. For example, a
        // play error with reason CHANNEL_NULL is recorded as "error CHANNEL_NULL".
        view.setOnPreparedListener(() -> events.add("prepared"));
        view.setOnVideoPlayListener(() -> events.add("play"));
        view.setOnVideoPlayErrorListener(reason -> events.add("error " + reason));
        view.setOnNoLiveAtPresentListener(() -> events.add("no live"));
        // Only the URL and name of a not-live playback are recorded. The session id and list flag
        // are dropped.
        view.setOnNoLivePlaybackListener((url, sessionId, name, isList) -> events.add("playback " + url + " " + name));
    }

    @After
    public void tearDown() {
        // Destroys the view from setUp, or the last one built in the PPT test. ChatServer is reset
        // after each test as well as before it.
        view.destroy();
        ChatServer.reset();
    }

    @Test
    public void liveChannelPlaysItsProtectedStream() throws Exception {
        // setLivePlay fetches the channel over HTTP before any stream opens, so prepared and play
        // are awaited rather than checked at once.
        view.setLivePlay(USER_ID, LIVE);
        await("prepared");
        await("play");
        assertTrue(view.isPlayState());
        // lastOpened gives the last URL handed to the IJK player. The check therefore sees the
        // stream address with its signed query, not the channel id.
        String opened = lastOpened();
        assertTrue(opened, opened.endsWith("http://pull2.videocc.net/record/a1b2c3d4e5live01.flv?wsSecret=5f2b1c0d&wsTime=1700000000"));
        // A zero timeout only inspects requests already recorded. By the time play has fired, the
        // encrypted channel file must have been fetched and the plain one never requested.
        assertNotNull(StandInServer.await(r -> r.path.equals("/liveservice/v1/encrypted_a1b2c3d4e5_100001.json"), 0));
        assertNull("the encrypted channel JSON decoded", StandInServer.await(r -> r.path.startsWith("/service/v1/channel_"), 0));
        // The loading report may trail playback, so it gets up to 2000 ms. Its cid parameter must
        // equal the channel id.
        assertNotNull(StandInServer.await(r -> r.path.equals("/v1/live/loading") && LIVE.equals(r.params().get("cid")), 2000));
        // The view log only shows up after some watching. 6000 ms covers that, and the assertions
        // that follow tie it to the user id and a watch time of at least 2.
        StandInServer.Request viewLog = StandInServer.await(r -> r.path.equals("/v1/view"), 6000);
        assertNotNull(viewLog);
        assertEquals(USER_ID, viewLog.params().get("uid"));
        assertTrue(view.getWatchTimeDuration() >= 2);

        // the controller's button pauses the live view
        view.setOnVideoPauseListener(() -> events.add("pause"));
        PolyvLiveMediaController controller = new PolyvLiveMediaController(activity);
        view.setMediaController(controller);
        // Child 0 of the controller is the control clicked. The pause listener was set just
        // before, so the click's callback is recorded.
        controller.getChildAt(0).performClick();
        await("pause");
        assertFalse(view.isPlaying());
    }

    @Test
    public void refusedPlaysReportWhy() throws Exception {
        // With a different key and IV, the channel is read from the plain JSON path, as the
        // assertion after the first error checks.
        PolyvLiveSDKClient.getInstance().setAesKeyAndIv("YOUR_LIVE_AES_KEY", "YOUR_LIVE_AES_IV");
        // The owner mismatch is reported as LIVE_UID_NOT_EQUAL instead of preparing.
        view.setLivePlay(USER_ID, "200001");
        await("error LIVE_UID_NOT_EQUAL");
        assertNotNull("read from the plain channel JSON", StandInServer.await(r -> r.path.equals("/service/v1/channel_a1b2c3d4e5_200001.json"), 0));
        // The same view is reused, and each setLivePlay starts a new lookup. The restrict error
        // carries its tip text after the reason.
        view.setLivePlay(USER_ID, "100003");
        await("error RESTRICT_ERROR 服务已过期");
        // A channel id with no channel data surfaces as CHANNEL_NULL.
        view.setLivePlay(USER_ID, "100009");
        await("error CHANNEL_NULL");
        // None of the three refusals may reach prepared.
        assertTrue(events.toString(), !events.contains("prepared"));
    }

    @Test
    public void channelNotLiveOffersItsRecording() throws Exception {
        // Before setOpenNotLivePlayback(true), a channel without a live stream only reports no
        // live.
        view.setLivePlay(USER_ID, "100002");
        await("no live");
        view.setOpenNotLivePlayback(true);
        // Replaying the same channel after enabling it hands the recording's m3u8 URL and title to
        // the playback listener instead.
        view.setLivePlay(USER_ID, "100002");
        await("playback http://hls.videocc.net/record/a1b2c3d4e5f60718293a4b5c6d7e8f90_1.m3u8 Evening class");
    }

    @Test
    public void imageAdvertCountsDownBeforeTheStream() throws Exception {
        // The advert plays in a separate auxiliary view stacked over the video in one FrameLayout.
        PolyvLiveAuxiliaryVideoView advertView = new PolyvLiveAuxiliaryVideoView(activity);
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(view);
        layout.addView(advertView);
        // onOut records the matter URL and its time size. The time size is 2 here, the same value
        // the countdown starts from.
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
        // The auxiliary view and setOpenAd are set before setLivePlay, which starts the advert
        // request checked below.
        view.setAuxiliaryVideoView(advertView);
        view.setOpenAd(true);
        view.setLivePlay(USER_ID, LIVE);
        await("advert http://livestatic.videocc.net/advert/first.jpg 2");
        // The advert is still running right after it comes out. isRunning is false again once it
        // has ended, as the last assertion checks.
        assertTrue(advertView.isRunning());
        assertNotNull(StandInServer.await(r -> r.path.equals("/v1/live/advert"), 2000));
        // Each pass moves the main looper's clock 200 ms and sleeps 20 ms of real time for
        // background work. With at most 50 passes, the 2-second countdown has about ten seconds of
        // looper time to finish and the stream to start.
        for (int i = 0; i < 50 && !events.contains("play"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        // The whole list pins the order: advert out, ticks 2, 2 and 1, advert end, then prepared
        // and play. The stream must not prepare while the advert runs.
        assertEquals(Arrays.asList("advert http://livestatic.videocc.net/advert/first.jpg 2", "count 2", "count 2", "count 1",
                "advert end", "prepared", "play"), events);
        assertFalse(advertView.isRunning());
    }

    @Test
    public void waitingImageLoopsWhileNotLive() throws Exception {
        // The listener's argument is recorded as true or false. The first event asserted below is
        // the false case.
        view.setOnWillPlayWaittingListener(cover -> events.add("waiting " + cover));
        // With waiting on, the not-live channel plays a waiting video and reaches prepared.
        view.setOpenWait(true);
        view.setLivePlay(USER_ID, "100002");
        await("prepared");
        // The waiting event must be index 0, so it fires before prepared.
        assertEquals("waiting false", events.get(0));
        assertTrue(lastOpened(), lastOpened().endsWith("http://livestatic.videocc.net/wait/a1b2c3d4e5f60718293a4b5c6d7e8f91_1.mp4"));
        assertTrue(view.isPlaying());
    }

    @Test
    public void marqueeOfTheChannelIsHandedOut() throws Exception {
        // The marquee string joins text, font size, colour and opacity, for example size 20 and
        // opacity 0.5 for the live channel.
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
        // Two managers join the same room. chatUser prefixes every event with the given name, so
        // both can be told apart in the one list.
        PolyvChatManager alice = chatUser("alice");
        PolyvChatManager bob = chatUser("bob");
        // Sending before login returns false.
        assertFalse("not logged in yet", alice.sendChatMsg(new PolyvChatMessage("too early")));
        // An empty session and nickname fail at once. The first event is a DISCONNECT whose
        // description names the empty nickname.
        alice.login(LIVE, "", "");
        assertEquals("alice DISCONNECT invalid parameter nickName is empty", events.get(0));
        alice.login(LIVE, "sess100001", "Alice");
        bob.login(LIVE, "sess100001", "Bob");
        await("alice LOGINSUCCESS");
        await("bob LOGINSUCCESS");
        // awaitUser waits up to 2000 ms for alice's user id to appear in the room.
        assertTrue(ChatServer.start().awaitUser(LIVE, alice.getUserId(), 2000));

        // The text holds a newline and double quotes. Bob receives it with a literal backslash-n
        // and each double quote as two single quotes, which is the string awaited below.
        PolyvChatMessage hello = new PolyvChatMessage("hello\n\"all\"");
        assertTrue(alice.sendChatMsg(hello));
        // isSendSuccess is already true when sendChatMsg returns.
        assertTrue(hello.isSendSuccess());
        await("bob hears Alice: hello\\n''all''");
        // The listener records every CHATTYPE_RECEIVE message, so an echo to the sender would show
        // up as an "alice hears" event.
        assertFalse("a speaker does not hear herself", events.contains("alice hears Alice: hello\\n''all''"));

        alice.disconnect();
        // The status is DISCONNECT as soon as disconnect returns. The server drops alice later,
        // hence the await for one remaining user.
        assertEquals(PolyvChatManager.ConnectStatus.DISCONNECT, alice.getConnectStatus());
        await(() -> ChatServer.start().users(LIVE).size() == 1, events::toString);
        // After disconnect, sending fails just as it did before login.
        assertFalse(alice.sendChatMsg(new PolyvChatMessage("gone")));
        bob.disconnect();
    }

    @Test
    public void slideEventsOfTheChatDrawOnBothPptViews() throws Exception {
        // The same steps run for the surface-based and the texture-based PPT view.
        for (IPolyvLivePPTView pptView : new IPolyvLivePPTView[]{new PolyvLiveSurfaceView(activity), new PolyvLiveTextureView(activity)}) {
            // Each pass starts from empty request and chat logs, an empty event list and a fresh
            // video view, so path assertions cannot match the first pass's traffic.
            StandInServer.reset();
            ChatServer.reset();
            events.clear();
            PolyvChatManager chatManager = new PolyvChatManager();
            FrameLayout layout = new FrameLayout(activity);
            FrameLayout videoParent = new FrameLayout(activity);
            view = new PolyvLiveVideoView(activity);
            view.setOnPreparedListener(() -> events.add("prepared"));
            videoParent.addView(view);
            // The video is 320x180 and the PPT view 640x360. surfaceReady reports 640x360 to the
            // texture view to match.
            layout.addView(videoParent, new FrameLayout.LayoutParams(320, 180));
            layout.addView(pptView.getView(), new FrameLayout.LayoutParams(640, 360));
            activity.setContentView(layout);
            pptView.setLoadErrorListener((tips, code) -> events.add("ppt error " + code + " " + tips));
            pptView.setCloseCamListener(closed -> events.add("camera closed " + closed));
            // The PPT view is tied to the chat manager and video view first. setNextLive then
            // gives it the channel, session and nickname to log in with.
            pptView.initParams(chatManager, view);
            view.setPPTLiveDrawView(pptView, true);
            pptView.setNextLive(LIVE, "sess100001", "Viewer");
            // awaitUser returning false within 200 ms shows that login waits for the surface.
            assertFalse("logs in once the surface exists", ChatServer.start().awaitUser(LIVE, chatManager.getUserId(), 200));
            // Creating the surface lets the deferred login go ahead.
            surfaceReady(pptView);
            await(() -> chatManager.getConnectStatus() == PolyvChatManager.ConnectStatus.LOGINSUCCESS, events::toString);
            // A chat login made through a PPT view uses the slice user type.
            assertEquals(PolyvChatManager.USERTYPE_SLICE, chatManager.getUserType());
            // Playback starts only after chat login here. isResumeStatus is checked once prepared.
            view.setPPTLivePlay(USER_ID, LIVE);
            await("prepared");
            assertTrue(pptView.isResumeStatus());

            // each view its own slides (the image loader keeps what it has loaded)
            String autoId = pptView instanceof PolyvLiveSurfaceView ? "1001" : "1002";
            // onSliceID selects document autoId, page 0. The view then requests that page's image,
            // the document JSON for the autoId, and the session's PPT content.
            ChatServer.start().sendToRoom(LIVE, "message", "{\"EVENT\":\"onSliceID\",\"data\":{\"autoId\":" + autoId + ",\"pageId\":0,"
                    + "\"isCamClosed\":0,\"isShareOpen\":0,\"sessionId\":\"sess100001\",\"timeStamp\":0}}");
            assertNotNull(awaitRequest(r -> r.path.equals("/ppt/" + autoId + "/0/slide.png")));
            // This is checked without waiting, after the slide image has arrived.
            assertNotNull(StandInServer.await(r -> r.path.equals("/get/oneJson") && autoId.equals(r.params().get("autoId")), 0));
            assertNotNull(awaitRequest(r -> r.path.equals("/front/pptContent") && "sess100001".equals(r.params().get("sessionId"))));
            // A draw event on page 5 is followed by a switchpage control to page 1. Only the page
            // 1 image request is awaited.
            ChatServer.start().sendToRoom(LIVE, "message", "{\"EVENT\":\"onSliceDraw\",\"roomId\":\"100001\","
                    + "\"data\":{\"type\":\"line\",\"color\":\"#FF0000\",\"autoId\":" + autoId + ",\"pageId\":5}}");
            ChatServer.start().sendToRoom(LIVE, "message", "{\"EVENT\":\"onSliceControl\",\"roomId\":\"100001\","
                    + "\"data\":{\"type\":\"switchpage\",\"autoId\":" + autoId + ",\"pageId\":1}}");
            assertNotNull(awaitRequest(r -> r.path.equals("/ppt/" + autoId + "/1/slide.png")));
            // The only camera state sent, isCamClosed 0 in onSliceID, is expected to arrive as
            // camera closed false.
            await("camera closed false");
            assertTrue(events.toString(), events.stream().noneMatch(event -> event.startsWith("ppt error")));
            // destroy(true) also disconnects the chat manager given to initParams, as the next
            // assertion checks.
            pptView.destroy(true);
            assertEquals(PolyvChatManager.ConnectStatus.DISCONNECT, chatManager.getConnectStatus());
            view.destroy();
        }
    }

    @Test
    public void pptOfARecordingFollowsTheVodPosition() throws Exception {
        // The VOD client is configured from TestAccount before the PolyvVideoView plays a vid.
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
        // initParams gets a video view only, with no chat manager, so slides follow that view's
        // position.
        pptView.initParams(vodView);
        surfaceReady(pptView);
        // setPPTPlaybackData loads the session's recorded slide timeline. The await below waits
        // until it is present, and the session has three entries.
        pptView.setPPTPlaybackData(LIVE, "sess100001", false);
        await(() -> pptView.getPPTPlaybackData() != null, events::toString);
        assertEquals(3, pptView.getPPTPlaybackData().size());
        vodView.setVid(PlayByVidTest.MP4_VID);
        // At position 0, page 0 of document 1003 is requested and page 1 is not.
        assertNotNull("the first page at 0 s", awaitRequest(r -> r.path.equals("/ppt/1003/0/slide.png")));
        assertNull(StandInServer.await(r -> r.path.equals("/ppt/1003/1/slide.png"), 0));
        // Seeking to 31000 ms passes the 30 s mark named below, so the view switches to page 1 of
        // document 1003.
        vodView.seekTo(31000);
        assertNotNull("the page switched to at 30 s", awaitRequest(r -> r.path.equals("/ppt/1003/1/slide.png")));
        assertTrue(events.toString(), events.stream().noneMatch(event -> event.startsWith("ppt error")));
        pptView.destroy();
        vodView.destroy();
    }

    @Test
    public void recordedPlaybackLookupFindsTheRecordingOfAnEndedLive() throws Exception {
        // For 100002 the lookup succeeds. The string joins playType, vid, bitrate, record session
        // id and title.
        new PolyvLivePlayback().getLivePlayback(APP_ID, APP_SECRET, USER_ID, "100002", new PolyvLivePlaybackListener() {
            @Override
            public void success(PolyvLivePlaybackEntity entity) {
                events.add("playback " + entity.playType + " " + entity.channelJsonEntity.vid + " " + entity.channelJsonEntity.bitrate
                        + " " + entity.channelJsonEntity.recordFileSessionId + " " + entity.channelJsonEntity.title);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("fail " + code + " " + tips);
            }
        });
        // Expected values: playType 14, bitrate 1, session sess100002a, and the title "Evening
        // class 1", whose last word is part of the title.
        await("playback 14 a1b2c3d4e5f60718293a4b5c6d7e8f90_a 1 sess100002a Evening class 1");
        new PolyvLivePlayback().getLivePlayback(APP_ID, APP_SECRET, USER_ID, LIVE, new PolyvLivePlaybackListener() {
            @Override
            public void success(PolyvLivePlaybackEntity entity) {
                events.add("live " + entity.playType + " " + entity.isLiving);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("fail " + code + " " + tips);
            }
        });
        // A channel that is live gives playType 12 with isLiving true instead of a recording.
        await("live 12 true");
    }

    @Test
    public void playbackPartsAndTheirErrors() throws Exception {
        // The success string holds the number of record files and the first one's channel session
        // id.
        PolyvLiveRecordFilesListener records = new PolyvLiveRecordFilesListener() {
            @Override
            public void success(PolyvLiveRecordFilesEntity entity) {
                events.add("records " + entity.data.contents.size() + " " + entity.data.contents.get(0).channelSessionId);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("records fail " + code + " " + tips);
            }
        };
        // Page 1 of channel 100002 holds one recording, sess100002a.
        new PolyvLiveRecordFiles().getRecordFiles(APP_ID, APP_SECRET, "100002", 1, records);
        await("records 1 sess100002a");
        // Signing with another secret is refused with code 10005 and the sign-error tip.
        new PolyvLiveRecordFiles().getRecordFiles(APP_ID, "notthesecret", "100002", 1, records);
        await("records fail 10005 数据异常(sign error)");

        PolyvLive_Status status = new PolyvLive_Status();
        PolyvLive_StatusNorListener statusListener = new PolyvLive_StatusNorListener() {
            @Override
            public void success(boolean isLiving, boolean isTeacherOnline) {
                events.add("status " + isLiving + " " + isTeacherOnline);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("status fail " + code);
            }
        };
        // 100002 reports not living while the teacher is online.
        status.getLive_Status("100002", statusListener);
        await("status false true");
        // An unknown channel fails with code 11006.
        status.getLive_Status("100009", statusListener);
        await("status fail 11006");
        // a reply is kept for the cache time given
        status.getLive_Status(LIVE, 60000, 5000, statusListener);
        await("status true true");
        events.clear();
        // The second identical call is answered from the cache, so only one live-status request
        // for 100001 is recorded, as counted below.
        status.getLive_Status(LIVE, 60000, 5000, statusListener);
        await("status true true");
        // setUp resets StandInServer, so this count covers this test only.
        assertEquals(1, StandInServer.requests.stream().filter(r -> r.path.equals("/live/v2/channels/100001/live-status")).count());

        PolyvLiveRestrict restrict = new PolyvLiveRestrict();
        // success carries canWatch and an error code. getTips turns the code into the same tip
        // text that the live view's RESTRICT_ERROR carried.
        restrict.getLiveRestrict(USER_ID, "100003", new PolyvLiveRestrictListener() {
            @Override
            public void success(boolean canWatch, String errorCode) {
                events.add("restrict " + canWatch + " " + restrict.getTips(errorCode));
            }

            @Override
            public void fail(String tips, int code) {
                events.add("restrict fail " + code);
            }
        });
        await("restrict false 服务已过期");
    }

    @Test
    public void quizCheckIsSigned() throws Exception {
        PolyvChatQuizListener listener = new PolyvChatQuizListener() {
            @Override
            public void success(boolean hasQuiz) {
                events.add("quiz " + hasQuiz);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("quiz fail " + code + " " + tips);
            }
        };
        // LIVE has a quiz, 100002 has none, and an unknown channel fails with 12005 and a
        // channel-not-found tip.
        new PolyvChatQuiz().hasQuiz(LIVE, listener);
        await("quiz true");
        new PolyvChatQuiz().hasQuiz("100002", listener);
        await("quiz false");
        new PolyvChatQuiz().hasQuiz("100009", listener);
        await("quiz fail 12005 channel not found");
    }

    @Test
    public void linkMicJoinsAndLeavesTheRtcChannel() throws Exception {
        // The static init with the activity comes before the manager is built. waitForReady is
        // called before any view or channel work.
        PolyvLinkMicManager.init(activity);
        PolyvLinkMicManager linkMic = new PolyvLinkMicManager();
        linkMic.waitForReady();
        FrameLayout parent = new FrameLayout(activity);
        // setupParentView adds exactly one child to the parent, and destroy(parent) removes it
        // again.
        linkMic.setupParentView(parent);
        assertEquals(1, parent.getChildCount());
        linkMic.addEventHandler(new AGEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                events.add("joined " + channel + " " + uid);
            }

            @Override
            public void onLeaveChannel() {
                events.add("left");
            }

            @Override
            public void onUserJoined(int uid, int elapsed) {
            }

            @Override
            public void onUserOffline(int uid, int reason) {
            }
        });
        // isJoinStatus turns true at once. onJoinChannelSuccess arrives later with the channel
        // name and the uid that getLinkMicUid reports.
        linkMic.joinChannel(LIVE);
        assertTrue(linkMic.isJoinStatus());
        await(() -> events.size() == 1, events::toString);
        assertEquals("joined 100001 " + linkMic.getLinkMicUid(), events.get(0));
        // Once joined, enableLocalVideo(true) returns 0.
        assertEquals(0, linkMic.enableLocalVideo(true));
        // isJoinStatus is false straight after leaveChannel, while onLeaveChannel arrives later.
        linkMic.leaveChannel();
        assertFalse(linkMic.isJoinStatus());
        await("left");
        linkMic.destroy(parent);
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void linkMicRequestGoesThroughTheChat() throws Exception {
        // Only onJoinResponse records anything. The other link-mic callbacks are left empty.
        PolyvChatManager chatManager = chatUser("viewer");
        chatManager.setLinkMicrophoneListener(new PolyvChatManager.LinkMicrophoneListener() {
            @Override
            public void onJoinRequest(PolyvJoinRequestEntity joinRequest) {
            }

            @Override
            public void onJoinResponse(PolyvJoinResponseEntity joinResponse) {
                events.add("response " + joinResponse.user.userId);
            }

            @Override
            public void onJoinSuccess(PolyvJoinSuccessEntity joinSuccess) {
            }

            @Override
            public void onJoinLeave(PolyvJoinLeaveEntity joinLeave) {
            }

            @Override
            public void onMicrophoneEvent(PolyvMicrophoneEvent microphoneEvent) {
            }
        });
        // Like a chat message, a join request is refused before login.
        assertFalse("not logged in", chatManager.sendJoinRequest("wait"));
        chatManager.login(LIVE, "sess100001", "Viewer");
        await("viewer LOGINSUCCESS");
        assertTrue(chatManager.sendJoinRequest("wait"));
        assertTrue(chatManager.isRequestStatus());
        // The JOIN_REQUEST that reaches the server carries a user.uid that isUsedUid recognises as
        // this manager's.
        ChatServer.Message request = ChatServer.start().awaitMessage(m -> m.event().equals("JOIN_REQUEST"), 2000);
        assertNotNull(request);
        assertTrue(chatManager.isUsedUid(new JSONObject(request.json).getJSONObject("user").getString("uid")));

        // The lookup is given the chat manager. The one user listed is Viewer in status wait,
        // matching the request just sent.
        new PolyvOnlineLinkMicUsers().getOnlineAndLinkMicUsers(LIVE, 0, 0, new PolyvOnlineLinkMicUsersListener() {
            @Override
            public void success(PolyvOnlineLinkMicUsersEntity entity) {
                PolyvOnlineLinkMicUsersEntity.OnlineLinkMicUser user = entity.onlineLinkMicUsers.get(0);
                events.add("users " + entity.count + " " + user.nick + " " + user.status);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("users fail " + code);
            }
        }, chatManager);
        await("users 1 Viewer wait");

        PolyvMicrophoneStatusListener microphone = new PolyvMicrophoneStatusListener() {
            @Override
            public void success(PolyvMicrophoneStatusEntity entity) {
                events.add("microphone " + entity.type + " " + entity.status);
            }

            @Override
            public void fail(String tips, int code) {
                events.add("microphone fail " + code);
            }
        };
        // LIVE reports video open, and 100002 reports video close.
        new PolyvMicrophoneStatus().getMicrophoneStatus(LIVE, microphone);
        await("microphone video open");
        new PolyvMicrophoneStatus().getMicrophoneStatus("100002", microphone);
        await("microphone video close");

        // A JOIN_RESPONSE is pushed to this user only, carrying a link-mic uid. The listener
        // records its user id.
        ChatServer.start().sendToUser(chatManager.getUserId(), "message", new JSONObject().put("EVENT", "JOIN_RESPONSE").put("roomId", LIVE)
                .put("user", new JSONObject().put("userId", chatManager.getUserId()).put("uid", "a1b2c3d4e5-link")).toString());
        await("response " + chatManager.getUserId());
        // The response clears the request status and stores its uid for getJRLinkMicUid.
        assertFalse(chatManager.isRequestStatus());
        assertEquals("a1b2c3d4e5-link", chatManager.getJRLinkMicUid());
        assertTrue(chatManager.sendJoinLeave("leave"));
        assertNotNull(ChatServer.start().awaitMessage(m -> m.event().equals("JOIN_LEAVE"), 2000));
        chatManager.disconnect();
    }

    @Test
    public void linkMicUsersOfALargeRoomPutTheTeacherFirst() throws Exception {
        // Forty users are built, and only the last one, user39, is a teacher.
        JSONArray users = new JSONArray();
        for (int i = 0; i < 40; i++) {
            users.put(new JSONObject().put("userId", "user" + i).put("uid", "uid" + i).put("userType", i == 39 ? "teacher" : "student"));
        }
        // jsonToObject builds the list from the userlist JSON, here with an empty JSON array as
        // its second argument.
        PolyvOnlineLinkMicUsersEntity entity = PolyvOnlineLinkMicUsersEntity.jsonToObject(
                new JSONObject().put("count", 40).put("userlist", users).toString(), "[]", null);
        // The teacher moves to index 0 while the students keep their order, so user0 follows at
        // index 1.
        assertEquals("user39", entity.onlineLinkMicUsers.get(0).userId);
        assertEquals("user0", entity.onlineLinkMicUsers.get(1).userId);
    }

    @Test
    public void testEventsReachTheStandIn() throws Exception {
        // Each description is sent as its own test event. The check picks the one whose desc is
        // "first frame" and reads its pid.
        EventReporter.sendTestEvents("pid-1", Arrays.asList("player start", "first frame"));
        StandInServer.Request event = StandInServer.await(r -> r.path.equals("/test_event") && "first frame".equals(r.params().get("desc")), 5000);
        assertNotNull(event);
        assertEquals("pid-1", event.params().get("pid"));
    }

    /** What the platform does once a PPT view's surface exists. */
    private static void surfaceReady(IPolyvLivePPTView pptView) {
        // The surface view is handed its own holder. The texture view gets a null texture with the
        // 640x360 size used in the PPT test's layout.
        if (pptView instanceof PolyvLiveSurfaceView) {
            ((PolyvLiveSurfaceView) pptView).surfaceCreated(((PolyvLiveSurfaceView) pptView).getHolder());
        } else {
            ((PolyvLiveTextureView) pptView).onSurfaceTextureAvailable(null, 640, 360);
        }
    }

    /**
     * This polls through the shared await, so the main looper keeps running while the request is
     * waited for.
     */
    private StandInServer.Request awaitRequest(java.util.function.Predicate<StandInServer.Request> match) throws InterruptedException {
        // The one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        StandInServer.Request[] found = new StandInServer.Request[1];
        // On timeout, the failure message lists both the events and every recorded request.
        await(() -> (found[0] = StandInServer.requests.stream().filter(match).findFirst().orElse(null)) != null,
                () -> events + " " + StandInServer.requests);
        return found[0];
    }

    /**
     * Builds a manager that is not yet logged in. Its listener events go to the shared list,
     * prefixed with name.
     */
    private PolyvChatManager chatUser(final String name) {
        PolyvChatManager chatManager = new PolyvChatManager();
        chatManager.setOnChatManagerListener(new PolyvChatManager.ChatManagerListener() {
            @Override
            public void connectStatus(PolyvChatManager.ConnectStatus status) {
                // Only DISCONNECT adds getDescribe, for example "alice DISCONNECT" followed by the
                // empty-nickname reason.
                events.add(name + " " + status + (status == PolyvChatManager.ConnectStatus.DISCONNECT ? " " + status.getDescribe() : ""));
            }

            @Override
            public void receiveChatMessage(PolyvChatMessage msg) {
                // Only received messages are kept, so a speaker's own message is never recorded.
                // Only the first value is shown.
                if (msg.getChatType() == PolyvChatMessage.CHATTYPE_RECEIVE) {
                    events.add(name + " hears " + msg.getUser().getNick() + ": " + msg.getValues()[0]);
                }
            }
        });
        return chatManager;
    }

    /**
     * Throws IndexOutOfBoundsException if the player was never asked to open anything.
     */
    private static String lastOpened() {
        List<String> opened = IjkVideoView.getNativeInvokeMessages();
        return opened.get(opened.size() - 1);
    }

    /**
     * Matches the whole string exactly against the list.
     */
    private void await(String event) throws InterruptedException {
        await(() -> events.contains(event), events::toString);
    }

    static void await(BooleanSupplier condition, java.util.function.Supplier<String> message) throws InterruptedException {
        // Runs up to 500 passes of a 20 ms sleep and a main-looper idle, about ten seconds plus
        // whatever each idle runs. The condition is checked again after the loop, so a success on
        // the last pass still passes.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(message.get(), condition.getAsBoolean());
    }
}
