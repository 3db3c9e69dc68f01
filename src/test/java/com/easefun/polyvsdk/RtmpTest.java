/*
 * Exercises camera-push login, camera setup, live start, chat and channel settings under
 * Robolectric, against StandInServer and ChatServer, both reset before each test. Listeners built
 * by newView and loginListener turn every callback into a short string in the shared events list.
 * Tests then poll with await, which alternates running the main looper and sleeping until a
 * condition holds or 10 s pass. Login state kept in a static field of PolyvRTMPLoginVerify is
 * cleared by reflection in setUp, and a successful login is needed before beginLive can push.
 * openCamera and chatLogin are shared setup steps: the first ends once the camera is open and
 * prepared, the second once the chat manager reports LOGINSUCCESS.
 */
package com.easefun.polyvsdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.easefun.polyvsdk.rtmp.chat.PolyvChatManager;
import com.easefun.polyvsdk.rtmp.chat.PolyvChatManager.ConnectStatus;
import com.easefun.polyvsdk.rtmp.chat.PolyvChatMessage;
import com.easefun.polyvsdk.rtmp.core.PolyvRTMPSDKClient;
import com.easefun.polyvsdk.rtmp.core.login.IPolyvRTMPLoginListener;
import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginErrorReason;
import com.easefun.polyvsdk.rtmp.core.login.PolyvRTMPLoginVerify;
import com.easefun.polyvsdk.rtmp.core.userinterface.PolyvAuthTypeSetting;
import com.easefun.polyvsdk.rtmp.core.userinterface.PolyvIListUsers;
import com.easefun.polyvsdk.rtmp.core.userinterface.PolyvTitleUpdate;
import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvOnlineUsers;
import com.easefun.polyvsdk.rtmp.core.video.PolyvRTMPDefinition;
import com.easefun.polyvsdk.rtmp.core.video.PolyvRTMPOrientation;
import com.easefun.polyvsdk.rtmp.core.video.PolyvRTMPRenderScreenSize;
import com.easefun.polyvsdk.rtmp.core.video.PolyvRTMPView;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraManager;
import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.rtmp.RtmpSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import standin.server.ChatServer;
import standin.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * RTMP camera push (module 013) and its chat (014, userinterface 015/014), against the stand-in
 * server, its chat server and the device stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RtmpTest {
    /**
     * Channel used by most tests; PASSWORD is its correct push password, and other tests use
     * channels 100300 and 100400.
     */
    static final String CHANNEL = "100200";
    static final String PASSWORD = "push-pass-01";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, because callbacks may add from other threads while await reads it on
     * the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Set by newView or openCamera and destroyed in tearDown; a test that destroys the view itself
     * sets this to null so that destroy is not called twice.
     */
    private PolyvRTMPView view;

    @Before
    public void setUp() throws Exception {
        // Both servers are reset so that requests and chat users from earlier tests don't reach
        // these assertions.
        StandInServer.reset();
        ChatServer.reset();
        // publishVO is static and holds the last successful login, which reverify reuses; without
        // clearing it, one test's login would carry into the next.
        Field publishVO = PolyvRTMPLoginVerify.class.getDeclaredField("publishVO");
        publishVO.setAccessible(true);
        publishVO.set(null, null); // no login kept from another test
        // The camera feature is on by default; noCameraGives10001AndNoNetwork10002 turns it off to
        // get error 10001.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        PolyvRTMPSDKClient.getInstance().initCrashReport(app);
    }

    @After
    public void tearDown() {
        if (view != null) {
            view.destroy();
        }
    }

    @Test
    public void pushLoginChecksThePasswordAndReverifiesWithTheSavedOne() {
        IPolyvRTMPLoginListener listener = loginListener();
        // A wrong password gives error type 2 and saves no login, so the reverify below fails with
        // type 5 and an empty message.
        PolyvRTMPLoginVerify.verify(CHANNEL, "wrong-pass", listener, app);
        await(() -> events.contains("login error 2 wrong channel or password"));
        PolyvRTMPLoginVerify.reverify(listener, app);
        await(() -> events.contains("login error 5 "));
        assertNull(PolyvRTMPLoginVerify.getPolyvPublishVO());
        // This is the overload without the Application; channel 100400 is rejected with type 9 and
        // the server's message.
        PolyvRTMPLoginVerify.verify("100400", "push-pass-04", listener);
        await(() -> events.contains("login error 9 请使用普通直播场景频道登录"));

        // On success the three info strings are joined with "|": a preview image, a nick and an
        // avatar.
        PolyvRTMPLoginVerify.verify(CHANNEL, PASSWORD, listener, app);
        await(() -> events.contains("login https://img.videocc.net/preview/100200.jpg|Teacher Li"
                + "|https://static.cdn.example/avatar/100200.png"));
        assertEquals("a1b2c3d4e5100200", PolyvRTMPLoginVerify.getPublishName());
        assertEquals("rtmp://push.videocc.net/recordf/", PolyvRTMPLoginVerify.getPolyvPublishVO().getUrl());
        assertEquals(CHANNEL, PolyvRTMPSDKClient.getInstance().getRoomId());

        events.clear();
        // After a success, reverify reuses the saved login and yields exactly one event, another
        // success.
        PolyvRTMPLoginVerify.reverify(listener, app);
        await(() -> events.size() == 1);
        assertTrue(events.get(0), events.get(0).startsWith("login https://img.videocc.net/preview/100200.jpg"));
    }

    @Test
    public void cameraOpensWithTheDefinitionAndOrientation() {
        // GAO_QING in portrait is expected to give a 540 by 960 frame at 25 fps and 1000 kbps,
        // with the back camera as the default.
        openCamera(PolyvRTMPDefinition.GAO_QING, PolyvRTMPOrientation.SCREEN_ORIENTATION_PORTRAIT);
        assertEquals(540, view.getVWIDTH());
        assertEquals(960, view.getVHEIGHT());
        assertEquals(25, view.getVFPS());
        assertEquals(1000, view.getVbitrateKBPS());
        assertTrue(view.isBackCamera());
    }

    @Test
    public void noCameraGives10001AndNoNetwork10002() {
        view = newView();
        // With the camera feature off, setConfiguration reports only error 10001.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false);
        view.setConfiguration(PolyvRTMPDefinition.LIU_CHANGE, PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        idle();
        assertEquals("[error 10001]", events.toString());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // With the camera back on but no active network, the same call now adds error 10002 after
        // the earlier 10001.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        view.setConfiguration(PolyvRTMPDefinition.LIU_CHANGE, PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        idle();
        assertEquals("[error 10001, error 10002]", events.toString());
    }

    @Test
    public void beginLivePushesToTheChannelAndGetsASessionId() throws Exception {
        // Logging in first gives beginLive a publish address; openCamera then sets the stream
        // size.
        login(CHANNEL, PASSWORD);
        openCamera(PolyvRTMPDefinition.CHAO_QING, PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        assertEquals(1280, view.getVWIDTH());
        assertEquals(1500, view.getVbitrateKBPS()); // the channel's maxRate

        // The push address is the login's URL plus the publish name, as RtmpSender.getLastAddress
        // shows; the session id arrives through the callback.
        view.beginLive(CHANNEL);
        await(() -> events.stream().anyMatch(e -> e.startsWith("session ")));
        assertTrue(events.toString(), events.contains("living"));
        assertEquals("rtmp://push.videocc.net/recordf/a1b2c3d4e5100200", RtmpSender.getLastAddress());
        assertTrue(events.contains("session " + view.getSessionId()));
        assertEquals(10, view.getSessionId().length());
        // The notify request carries the stream's width, 1280 here, as the videowidth parameter.
        StandInServer.Request notify = StandInServer.await(r -> r.path.endsWith("notify_stream2.json"), 0);
        assertEquals("1280", notify.params().get("videowidth"));

        // After stop and destroy, CameraManager holds no camera data; view is set to null so that
        // tearDown does not destroy it again.
        view.stop();
        view.destroy();
        assertNull(CameraManager.getInstance().getCameraData());
        view = null;
    }

    @Test
    public void ngbChannelPushesToTheEdgeWithTheSessionIdFirst() {
        login("100300", "push-pass-03");
        openCamera(PolyvRTMPDefinition.LIU_CHANGE, PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        // For channel 100300 with the extra argument 2, the push goes to the edge address, and the
        // session request must come before any request to the edge host.
        view.beginLive("100300", 2);
        await(() -> events.contains("living") && events.contains("session " + view.getSessionId()));
        assertEquals("rtmp://edge1.ngb.videocc.net/recordf/a1b2c3d4e5100300", RtmpSender.getLastAddress());
        // Hosts in request order; indexOf compares first occurrences, and a host that never
        // appears gives -1.
        List<String> hosts = StandInServer.requests.stream().map(r -> r.host).collect(Collectors.toList());
        assertTrue(hosts.toString(), hosts.indexOf("api.vendor.example") < hosts.indexOf("sdkoptedge.chinanetcenter.com"));
    }

    @Test
    public void beginLiveBeforeLoginGives10016AndWithoutChannel10017() {
        // setUp cleared the saved login, so beginLive fails with 10016; an empty channel then
        // gives 10017 after only an idle.
        openCamera(PolyvRTMPDefinition.LIU_CHANGE, PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        view.beginLive(CHANNEL);
        await(() -> events.contains("error 10016"));
        view.beginLive("");
        idle();
        assertTrue(events.contains("error 10017"));
        assertFalse(events.contains("living"));
    }

    @Test
    public void switchCameraMuteBeautyAndPicture() {
        view = newView();
        // The front camera is chosen before opening, so the checks start from isBackCamera being
        // false.
        view.setDefaultCamera(false);
        openCamera(PolyvRTMPDefinition.GAO_QING, PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE);
        assertFalse(view.isBackCamera());
        // switchCamera reports through the camera-change listener after a looper idle, while
        // toggleFrontBackCamera flips the state at once, as the next assertion shows.
        view.switchCamera();
        idle();
        assertTrue(view.isBackCamera());
        assertTrue(events.contains("camera changed"));
        view.toggleFrontBackCamera();
        assertFalse(view.isBackCamera());

        view.mute(true);
        assertTrue(view.isMute());
        // Called twice and not checked; the test only runs it between the other steps.
        view.switchEffect();
        view.switchEffect();

        // A one-element array lets the lambda store the bitmap.
        Bitmap[] picture = new Bitmap[1];
        view.setOnTakePictureListener(bitmap -> picture[0] = bitmap);
        view.takePicture();
        idle();
        assertNotNull(picture[0]);
        // GAO_QING in landscape gives 960 by 540, the portrait 540 by 960 turned sideways.
        assertEquals(960, picture[0].getWidth());
        assertEquals(540, picture[0].getHeight());
    }

    @Test
    public void pushChatSendsToTheRoomReceivesAKickAndDisconnects() throws Exception {
        // The chat app id and secret are set before any chat login;
        // chatLoginFailsWithBadParametersOrAWrongAppSecret uses a wrong secret to make login fail.
        PolyvChatManager.initConfig("rtmpapp01", "rtmpsecret01");
        Map<String, List<PolyvChatMessage>> received = new ConcurrentHashMap<>();
        PolyvChatManager teacher = chatLogin("teacher1", "Teacher Li", received);
        PolyvChatManager viewer = chatLogin("viewer2", "Viewer", received);
        // The returned handle is used below to kick a user and to wait for a message the server
        // received.
        ChatServer chat = ChatServer.start();

        // The newline is expected to reach the viewer as backslash-n in the values, together with
        // the sender's nick.
        assertTrue(teacher.sendChatMsg(new PolyvChatMessage("hello\nclass")));
        await(() -> received.get("viewer2").stream().anyMatch(m -> "SPEAK".equals(m.getEvent())));
        PolyvChatMessage speak = received.get("viewer2").stream().filter(m -> "SPEAK".equals(m.getEvent())).findFirst().get();
        assertArrayEquals(new String[]{"hello\\nclass"}, speak.getValues());
        assertEquals("Teacher Li", speak.getUser().getNick());
        assertNotNull(chat.awaitMessage(m -> "teacher1".equals(m.userId) && "SPEAK".equals(m.event()), 5000));

        // A server-side kick gives viewer2 a KICK with chat type 2 and its own user id, after
        // which its sends return false.
        chat.kick(CHANNEL, "viewer2");
        await(() -> received.get("viewer2").stream().anyMatch(m -> "KICK".equals(m.getEvent())));
        PolyvChatMessage kick = received.get("viewer2").stream().filter(m -> "KICK".equals(m.getEvent())).findFirst().get();
        assertEquals(2, kick.getChatType());
        assertEquals("viewer2", kick.getUser().getUserId());
        assertFalse(viewer.sendChatMsg(new PolyvChatMessage("let me in")));

        // After disconnect the status is DISCONNECT and sends fail; the server's user list for the
        // room empties only later, hence the await.
        teacher.disconnect();
        viewer.disconnect();
        assertEquals(ConnectStatus.DISCONNECT, teacher.getConnectStatus());
        assertFalse(teacher.sendChatMsg(new PolyvChatMessage("gone")));
        await(() -> chat.users(CHANNEL).isEmpty());
    }

    @Test
    public void chatLoginFailsWithBadParametersOrAWrongAppSecret() {
        PolyvChatManager manager = new PolyvChatManager();
        List<String> statuses = new CopyOnWriteArrayList<>();
        manager.setOnChatManagerListener(new PolyvChatManager.ChatManagerListener() {
            @Override
            public void connectStatus(ConnectStatus status) {
                statuses.add(status + " " + status.getDescribe());
            }

            @Override
            public void receiveChatMessage(PolyvChatMessage msg) {
            }
        });
        // An empty userId fails at once on the calling thread with a single DISCONNECT status.
        manager.login("", CHANNEL, "nick");
        assertEquals("[DISCONNECT invalid parameter userId is empty]", statuses.toString());

        // With a wrong secret the status list grows to three: the first failure, then LOGINING,
        // then DISCONNECT with a sign error.
        PolyvChatManager.initConfig("rtmpapp01", "not-the-secret");
        manager.login("teacher1", CHANNEL, "nick");
        await(() -> statuses.size() == 3);
        assertEquals("LOGINING 登录中", statuses.get(1));
        assertEquals("DISCONNECT sign error", statuses.get(2));
        assertFalse(manager.sendChatMsg(new PolyvChatMessage("hi")));
    }

    @Test
    public void onlineUsersOfTheChatRoomInTheCurrentAndOlderApi() throws Exception {
        PolyvChatManager.initConfig("rtmpapp01", "rtmpsecret01");
        Map<String, List<PolyvChatMessage>> received = new ConcurrentHashMap<>();
        PolyvChatManager teacher = chatLogin("teacher1", "Teacher Li", received);
        PolyvChatManager viewer = chatLogin("viewer2", "Viewer", received);

        PolyvOnlineUsers[] current = new PolyvOnlineUsers[1];
        // The current API reports the user list, and the older package's class reports the watcher
        // count.
        PolyvIListUsers users = new PolyvIListUsers(CHANNEL, "teacher1", 1, 10);
        users.getOnlineUsers(60000, (list, watchers) -> current[0] = list);
        com.easefun.polyvsdk.rtmp.chat.userinterface.PolyvIListUsers older =
                new com.easefun.polyvsdk.rtmp.chat.userinterface.PolyvIListUsers(CHANNEL, "teacher1", 1, 10);
        int[] olderWatchers = new int[1];
        older.getOnlineUsers(60000, (list, watchers) -> olderWatchers[0] = watchers);
        // Each side has one user: only viewer2 is counted, not the requesting teacher1.
        await(() -> current[0] != null && olderWatchers[0] == 1);
        users.destroy();
        older.destroy();

        assertEquals(1, current[0].getCount());
        assertEquals("viewer2", current[0].getUserList().get(0).getUserId());
        assertEquals("Viewer", current[0].getUserList().get(0).getNick());
        teacher.disconnect();
        viewer.disconnect();
    }

    @Test
    public void channelTitleAndAuthTypeInTheCurrentAndOlderApi() throws Exception {
        Map<String, Boolean> status = new ConcurrentHashMap<>();
        // Six requests run at once; each callback stores its boolean under its own key, so the
        // await waits for the sixth.
        new PolyvTitleUpdate().updateTitle(CHANNEL, "Evening-class", ok -> status.put("title", ok));
        // The unknown channel 999999 gives false.
        new PolyvTitleUpdate().updateTitle("999999", "Evening-class", ok -> status.put("title of none", ok));
        new PolyvAuthTypeSetting().setAuthType(CHANNEL, PolyvAuthTypeSetting.AUTHTYPE_PAY, null, 9.9,
                ok -> status.put("pay", ok));
        // Code auth with an empty code gives false, while the older API with code 1234 gives true.
        new PolyvAuthTypeSetting().setAuthType(CHANNEL, PolyvAuthTypeSetting.AUTHTYPE_CODE, "", 0,
                ok -> status.put("code without code", ok));
        new com.easefun.polyvsdk.rtmp.chat.userinterface.PolyvTitleUpdate()
                .updateTitle(CHANNEL, "Morning-class", ok -> status.put("older title", ok));
        new com.easefun.polyvsdk.rtmp.chat.userinterface.PolyvAuthTypeSetting().setAuthType(CHANNEL,
                PolyvAuthTypeSetting.AUTHTYPE_CODE, "1234", 0, ok -> status.put("older code", ok));
        await(() -> status.size() == 6);
        // TreeMap sorts the keys, so the string comparison does not depend on the order of the
        // callbacks.
        assertEquals("{code without code=false, older code=true, older title=true, pay=true, title=true, "
                + "title of none=false}", new java.util.TreeMap<>(status).toString());
        // The older title call goes to a different host, with the name form-encoded in the request
        // body.
        assertNotNull(StandInServer.await(r -> r.host.equals("api.live.example") && r.body.contains("name=Morning-class"), 0));
    }

    @Test
    public void channelTitleWithSpacesAndAnAmpersand() {
        Boolean[] ok = new Boolean[1];
        // Succeeds only if the spaces and the ampersand reach the server as part of the title.
        new PolyvTitleUpdate().updateTitle(CHANNEL, "Maths & Physics", status -> ok[0] = status);
        await(() -> ok[0] != null);
        assertTrue(ok[0]);
    }

    @Test
    public void authCodeWithAnAmpersandReachesTheServerWhole() throws Exception {
        Boolean[] ok = new Boolean[1];
        new PolyvAuthTypeSetting().setAuthType(CHANNEL, PolyvAuthTypeSetting.AUTHTYPE_CODE, "12&34", 0,
                status -> ok[0] = status);
        await(() -> ok[0] != null);
        assertTrue(ok[0]);
        // The decoded parameters hold "12&34" whole, so the ampersand did not split the parameter.
        assertNotNull(StandInServer.await(r -> "12&34".equals(r.params().get("authCode")), 0));
    }

    /**
     * Each listener logs a fixed word; errors log the reason's numeric type, which tests compare
     * as "error 10001" and the like.
     */
    private PolyvRTMPView newView() {
        PolyvRTMPView rtmpView = new PolyvRTMPView(app);
        rtmpView.setOnErrorListener(reason -> events.add("error " + reason.getType()));
        rtmpView.setOnOpenCameraSuccessListener(() -> events.add("camera open"));
        rtmpView.setOnPreparedListener(() -> events.add("prepared"));
        rtmpView.setOnCameraChangeListener(() -> events.add("camera changed"));
        rtmpView.setOnLivingStartSuccessListener(() -> events.add("living"));
        rtmpView.setOnDisconnectionListener(() -> events.add("disconnected"));
        rtmpView.setOnCallbackSessionIdListener(new com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnCallbackSessionIdListener() {
            @Override
            public void onSuccess(String sessionId) {
                events.add("session " + sessionId);
            }

            @Override
            public void onFailure() {
                events.add("session failed");
            }
        });
        return rtmpView;
    }

    /**
     * Reuses an existing view, so a test can set options such as the default camera first; fails
     * unless both "camera open" and "prepared" were logged.
     */
    private void openCamera(int definition, int orientation) {
        if (view == null) {
            view = newView();
        }
        view.setRenderScreenSize(PolyvRTMPRenderScreenSize.AR_ASPECT_FIT_PARENT);
        view.setConfiguration(definition, orientation);
        idle();
        assertTrue(events.toString(), events.contains("camera open") && events.contains("prepared"));
    }

    /**
     * Success joins the info array with "|"; errors log the type and message with a space between,
     * so an empty message leaves a trailing space, as in "login error 5 ".
     */
    private IPolyvRTMPLoginListener loginListener() {
        return new IPolyvRTMPLoginListener() {
            @Override
            public void onError(PolyvRTMPLoginErrorReason reason) {
                events.add("login error " + reason.getType() + " " + reason.getMsg());
            }

            @Override
            public void onSuccess(String[] info) {
                events.add("login " + String.join("|", info));
            }
        };
    }

    /**
     * Waits for any login event, requires a saved publish record, then clears events so that later
     * checks see only their own.
     */
    private void login(String channelId, String password) {
        PolyvRTMPLoginVerify.verify(channelId, password, loginListener(), app);
        await(() -> events.stream().anyMatch(e -> e.startsWith("login ")));
        assertNotNull(events.toString(), PolyvRTMPLoginVerify.getPolyvPublishVO());
        events.clear();
    }

    /** A chat manager of the push channel's room, logged in. */
    private PolyvChatManager chatLogin(String userId, String nick, Map<String, List<PolyvChatMessage>> received) {
        PolyvChatManager manager = new PolyvChatManager();
        // The user's list is put in before login, so messages that arrive right after login have a
        // place to go.
        received.put(userId, new CopyOnWriteArrayList<>());
        manager.setOnChatManagerListener(new PolyvChatManager.ChatManagerListener() {
            @Override
            public void connectStatus(ConnectStatus status) {
            }

            @Override
            public void receiveChatMessage(PolyvChatMessage msg) {
                received.get(userId).add(msg);
            }
        });
        manager.login(userId, CHANNEL, nick);
        // Polls the manager's status, since this listener ignores connectStatus.
        await(() -> manager.getConnectStatus() == ConnectStatus.LOGINSUCCESS);
        return manager;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) {
        // 500 rounds with a 20 ms sleep give the 10 s bound; each round idles the main looper so
        // that posted callbacks run.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A last idle and check after the loop, so a condition met in the final round still passes
        // and a timeout fails the test.
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Runs the tasks due on the main looper on the calling thread.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
