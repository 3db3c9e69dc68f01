package com.easefun.polyvsdk.live.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.SurfaceView;

import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinLeaveEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinRequestEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinResponseEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvJoinSuccessEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvMicrophoneEvent;
import com.easefun.polyvsdk.live.chat.linkmic.module.EngineConfig;
import com.easefun.polyvsdk.live.chat.linkmic.module.MyEngineEventHandler;
import com.easefun.polyvsdk.live.chat.util.Md5Util;
import com.easefun.polyvsdk.rtmp.chat.PolyvChatMessage;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播聊天室：登录、收发聊天信息，并把课件（PPT）事件交给PPT视图、连麦事件交给连麦监听器。
 * <p>
 * The session runs as in the push module's chat: fetch a token over HTTP, open a socket to the
 * chat domain of the reply, then send LOGIN on connect; a dropped connection is re-established
 * after a random 1-10 s. The login arguments are (channelId, sessionId, nickName[, avatar]): the
 * channel is the chat room, sessionId the live session (sent with LOGIN), nickName and avatar are
 * shown to the others. The user id in the room is made by this manager (see {@link #getUserId()}).
 * {@link #pptLogin} only keeps the arguments for {@link #delayLogin()}, which the PPT view calls
 * once its surface exists.
 */
public class PolyvChatManager implements IPolyvChatManager {

    private static final String TAG = PolyvChatManager.class.getSimpleName();
    private static final int GET_TOKEN_SUCCESS = 12;
    private static final int GET_TOKEN_FAIL = 13;
    private static final int SOCKET_RECONNECT = 14;
    /**
     * The token request, signed like the other live api requests: the upper-case MD5 of secret +
     * the parameters (name then value, in name order) + secret.
     */
    private static final String GET_TOKEN_URL = "http://live-service.example/live/v2/chat/get-token?%s";
    private static final String API_SIGN_SECRET = "YOUR_API_SIGN_SECRET";
    private static final String DEFAULT_AVATAR = "http://cdn.example/images/effect/effect-device.png";
    public static final String USERTYPE_STUDENT = "student";
    public static final String USERTYPE_SLICE = "slice";

    public static final String DISCONNECT_UNLOGOUT = "未注销";
    public static final String DISCONNECT_NET_EXCEPTION = "网络异常";
    public static final String DISCONNECT_SERVER_DECLINE = "服务器断开连接";
    public static final String DISCONNECT_SOCKET_EXCEPTION = "socket异常";
    public static final String DISCONNECT_JSON_EXCEPTION = "json异常";
    public static final String DISCONNECT_TOKEN_EXCEPTON = "token异常";
    private static final String DISCONNECT_INVALID_PARAMETER = "invalid parameter ";

    public enum ConnectStatus {

        DISCONNECT("未连接"), LOGINING("登录中"), LOGINSUCCESS("登录成功"), RECONNECTING("重连中"), RECONNECTSUCCESS("重连成功");

        private String describe;

        ConnectStatus(String describe) {
            this.describe = describe;
        }

        public String getDescribe() {
            return describe;
        }

        /**
         * The text lives on the shared constant: setting it on DISCONNECT changes what every
         * holder of DISCONNECT reads until the next set.
         */
        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }

    public interface ChatManagerListener {

        void connectStatus(ConnectStatus connectStatus);

        /**
         * 聊天类消息回调：其他人的聊天信息，及聊天室通知（chatType 2）
         */
        void receiveChatMessage(PolyvChatMessage msg);
    }

    /**
     * 连麦事件，在socket的线程上调用
     */
    public interface LinkMicrophoneListener {
        /** 有观众申请连麦 */
        void onJoinRequest(PolyvJoinRequestEntity joinRequest);

        /** 讲师同意了连麦申请 */
        void onJoinResponse(PolyvJoinResponseEntity joinResponse);

        /** 有人加入了连麦 */
        void onJoinSuccess(PolyvJoinSuccessEntity joinSuccess);

        /** 有人离开了连麦 */
        void onJoinLeave(PolyvJoinLeaveEntity joinLeave);

        /** 讲师开启或关闭了连麦 */
        void onMicrophoneEvent(PolyvMicrophoneEvent microphoneEvent);
    }

    /**
     * 课件事件：event 为 "onSliceID"、"onSliceStart"、"onSliceDraw"、"onSliceControl"、"onSliceOpen"，
     * jsonData 为该消息的json
     */
    public interface PPTDataListener {
        void onData(String channelId, String event, String jsonData);
    }

    private ConnectStatus connect_status = ConnectStatus.DISCONNECT;
    private Socket socket;
    private String token;
    private String loginJson;
    private ExecutorService executorService;
    private NetUtil netUtil;

    private final String userId = String.valueOf(1000000000L + new Random().nextInt(900000000));
    private String channelId;
    private String loginRoomId;
    private String sessionId;
    private String nickName;
    private String pic;
    private String userType = USERTYPE_STUDENT;
    private boolean canSend;
    // the socket id of this connection, of the connection before a reconnect, and of the
    // connection a join request was sent on
    private String uid;
    private String recUid;
    private String lmsSocketId;
    private String jrLinkMicUid;
    private boolean requestStatus;
    // the arguments kept by pptLogin
    private String[] pptLoginParams;

    private ChatManagerListener chatManagerListener;
    private LinkMicrophoneListener linkMicrophoneListener;
    private PPTDataListener pptDataListener;

    /**
     * Token results and reconnects run on the Looper of the thread that builds the manager.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == GET_TOKEN_SUCCESS) {
                connect();
            } else if (msg.what == SOCKET_RECONNECT) {
                Log.w(TAG, "开始重连");
                getToken();
            } else {
                connectFail(DISCONNECT_NET_EXCEPTION);
            }
        }
    };

    public PolyvChatManager() {
    }

    public ConnectStatus getConnectStatus() {
        return connect_status;
    }

    @Override
    public void setOnChatManagerListener(ChatManagerListener chatManagerListener) {
        this.chatManagerListener = chatManagerListener;
    }

    @Override
    public void setLinkMicrophoneListener(LinkMicrophoneListener linkMicrophoneListener) {
        this.linkMicrophoneListener = linkMicrophoneListener;
    }

    public void setPptDataListener(PPTDataListener pptDataListener) {
        this.pptDataListener = pptDataListener;
    }

    // ----------------------------------------------------- 登录

    @Override
    public void login(String channelId, String sessionId, String nickName) {
        login(channelId, sessionId, nickName, DEFAULT_AVATAR);
    }

    /**
     * 登录聊天室
     *
     * @param channelId 频道号（聊天室）
     * @param sessionId 直播的场次id，可为空
     * @param nickName  昵称
     * @param avatar    头像地址
     */
    @Override
    public void login(String channelId, String sessionId, String nickName, String avatar) {
        login(channelId, sessionId, nickName, avatar, USERTYPE_STUDENT);
    }

    @Override
    public void pptLogin(String channelId, String sessionId, String nickName) {
        pptLogin(channelId, sessionId, nickName, DEFAULT_AVATAR);
    }

    /**
     * Keeps the arguments; the PPT view logs in with them ({@link #delayLogin()}) once its
     * surface exists.
     */
    @Override
    public void pptLogin(String channelId, String sessionId, String nickName, String avatar) {
        pptLoginParams = new String[]{channelId, sessionId, nickName, avatar};
    }

    /**
     * Logs in with the arguments kept by pptLogin, as a PPT (slice) user; nothing without them.
     */
    public void delayLogin() {
        String[] params = pptLoginParams;
        if (params != null) {
            login(params[0], params[1], params[2], params[3], USERTYPE_SLICE);
        }
    }

    /**
     * Leaves the room (for another one); what pptLogin kept stays.
     */
    public void reset() {
        disconnect(true);
        requestStatus = false;
        lmsSocketId = null;
        jrLinkMicUid = null;
    }

    private void login(String channelId, String sessionId, String nickName, String avatar, String userType) {
        if (!verifyParameters(channelId, nickName, avatar)) {
            return;
        }
        // Only from DISCONNECT; otherwise the current session is kept.
        if (connect_status != ConnectStatus.DISCONNECT) {
            ConnectStatus status = ConnectStatus.DISCONNECT;
            status.setDescribe(DISCONNECT_UNLOGOUT);
            callConnectStatus(status);
            return;
        }
        this.channelId = channelId;
        this.loginRoomId = channelId;
        this.sessionId = sessionId == null ? "" : sessionId;
        this.nickName = nickName;
        this.pic = avatar;
        this.userType = userType;
        connect_status = ConnectStatus.LOGINING;
        callConnectStatus(connect_status);
        getToken();
    }

    /**
     * Failures are reported with DISCONNECT; the connect status itself is left as it is.
     */
    private boolean verifyParameters(String channelId, String nickName, String avatar) {
        String invalid = null;
        if (TextUtils.isEmpty(channelId)) {
            invalid = "channelId is empty";
        } else if (TextUtils.isEmpty(nickName)) {
            invalid = "nickName is empty";
        } else if (TextUtils.isEmpty(avatar) || !Patterns.WEB_URL.matcher(avatar).matches()) {
            invalid = "avatar is " + avatar;
        }
        if (invalid != null) {
            ConnectStatus status = ConnectStatus.DISCONNECT;
            status.setDescribe(DISCONNECT_INVALID_PARAMETER + invalid);
            callConnectStatus(status);
            return false;
        }
        return true;
    }

    private void getToken() {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String sign = Md5Util.getMd5(API_SIGN_SECRET + "channelId" + channelId + "role" + userType + "timestamp" + timestamp
                + "userId" + userId + API_SIGN_SECRET).toUpperCase();
        String params = "channelId=" + channelId + "&userId=" + userId + "&role=" + userType + "&timestamp=" + timestamp + "&sign=" + sign;
        final NetUtil request = NetUtil.with(String.format(GET_TOKEN_URL, params), "GET", 3, false, true);
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        netUtil = request;
        final ExecutorService session = executorService;
        session.execute(new Runnable() {
            @Override
            public void run() {
                String data = request.getData();
                // A disconnect meanwhile replaced the executor: the result is of an old session.
                if (session != executorService) {
                    return;
                }
                if (data == null) {
                    handler.sendEmptyMessage(GET_TOKEN_FAIL);
                    return;
                }
                if (NetUtil.isRequestInterrupt(data)) {
                    return;
                }
                if (data.isEmpty()) {
                    connectFail(DISCONNECT_TOKEN_EXCEPTON);
                    return;
                }
                if (NetUtil.isFailData(data)) {
                    connectFail(data);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.optInt("code") != 200) {
                        connectFail(jsonObject.optString("message"));
                        return;
                    }
                    JSONObject tokenData = jsonObject.getJSONObject("data");
                    token = tokenData.optString("token");
                    String roomId = tokenData.optString("roomId");
                    loginRoomId = "Y".equals(tokenData.optString("childRoomEnabled")) && !TextUtils.isEmpty(roomId) ? roomId : channelId;
                    String chatDomain = tokenData.optString("chatDomain");
                    if (TextUtils.isEmpty(token) || TextUtils.isEmpty(chatDomain)) {
                        connectFail(DISCONNECT_TOKEN_EXCEPTON);
                        return;
                    }
                    chatServerUrl = "https://" + chatDomain;
                    handler.sendEmptyMessage(GET_TOKEN_SUCCESS);
                } catch (JSONException e) {
                    connectFail(DISCONNECT_JSON_EXCEPTION);
                }
            }
        });
    }

    private String chatServerUrl;

    private void connect() {
        try {
            IO.Options options = new IO.Options();
            options.query = "token=" + token + "&version=2";
            options.transports = new String[]{WebSocket.NAME};
            // Reconnects are this manager's (a new token each time), not the socket's.
            options.reconnection = false;
            socket = IO.socket(chatServerUrl, options);
        } catch (URISyntaxException e) {
            connectFail(DISCONNECT_SOCKET_EXCEPTION);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("EVENT", "LOGIN");
            jsonObject.put("values", new JSONArray().put(nickName).put(pic).put(userId));
            jsonObject.put("roomId", loginRoomId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("sessionId", sessionId);
            jsonObject.put("type", userType);
            loginJson = jsonObject.toString();
        } catch (JSONException e) {
            connectFail(DISCONNECT_JSON_EXCEPTION);
            return;
        }
        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
        socket.on("message", onNewMessage);
        socket.connect();
    }

    /**
     * The ack's first digit is the login status: 2 in, 4 kicked or banned, 5 a login the server
     * refused. Status 3 and unknown codes change nothing.
     */
    private void acceptLoginEvent(String ackMsg) {
        if (connect_status == ConnectStatus.LOGINSUCCESS || connect_status == ConnectStatus.RECONNECTSUCCESS) {
            return;
        }
        int loginStatus = Integer.parseInt(ackMsg.substring(0, 1));
        if (loginStatus == 2) {
            canSend = true;
            connect_status = connect_status == ConnectStatus.RECONNECTING ? ConnectStatus.RECONNECTSUCCESS : ConnectStatus.LOGINSUCCESS;
            callConnectStatus(connect_status);
        } else if (loginStatus == 4 || loginStatus == 5) {
            connectFail(ackMsg);
        }
    }

    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Socket connected = socket;
            if (connected == null) {
                return;
            }
            if (uid != null && !uid.equals(connected.id())) {
                recUid = uid;
            }
            uid = connected.id();
            connected.emit("message", loginJson, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        acceptLoginEvent(String.valueOf(args[0]));
                    } catch (Exception e) {
                        connectFail(e.getMessage());
                    }
                }
            });
        }
    };

    private final Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String reason = args.length > 0 ? String.valueOf(args[0]) : "";
            // The server ended the session: final, no reconnect.
            if ("io server disconnect".equals(reason)) {
                connectFail(DISCONNECT_SERVER_DECLINE);
                return;
            }
            disconnect(true);
            connect_status = ConnectStatus.RECONNECTING;
            callConnectStatus(connect_status);
            int interval = (new Random().nextInt(10) + 1) * 1000;
            handler.sendEmptyMessageDelayed(SOCKET_RECONNECT, interval);
        }
    };

    private final Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.e(TAG, "connect error " + (args.length > 0 ? args[0] : ""));
            if (connect_status == ConnectStatus.LOGINING) {
                connectFail(DISCONNECT_SOCKET_EXCEPTION);
            } else if (connect_status == ConnectStatus.RECONNECTING) {
                disconnect(false);
                int interval = (new Random().nextInt(10) + 1) * 1000;
                handler.sendEmptyMessageDelayed(SOCKET_RECONNECT, interval);
            }
        }
    };

    private final Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String newMessage = String.valueOf(args[0]);
            try {
                JSONObject jsonObject = new JSONObject(newMessage);
                String event = jsonObject.optString("EVENT");
                JSONObject jUser = jsonObject.optJSONObject("user");
                if (event.startsWith("onSlice")) {
                    PPTDataListener listener = pptDataListener;
                    if (listener != null) {
                        listener.onData(channelId, event, newMessage);
                    }
                } else if ("SPEAK".equals(event)) {
                    // This user's own messages come back from some servers: not delivered.
                    if (jUser != null && !userId.equals(jUser.optString("userId"))) {
                        callReceiveChatMessage(PolyvChatMessage.fromJsonObject(jsonObject));
                    }
                } else if ("KICK".equals(event) || "SHIELD".equals(event)) {
                    if (jUser != null && userId.equals(jUser.optString("userId"))) {
                        canSend = false;
                    }
                    callReceiveChatMessageNotice(PolyvChatMessage.fromJsonObject(jsonObject));
                } else if ("CLOSEROOM".equals(event)) {
                    PolyvChatMessage msg = PolyvChatMessage.fromJsonObject(jsonObject);
                    canSend = !msg.getValue().isClosed();
                    callReceiveChatMessageNotice(msg);
                } else if ("GONGGAO".equals(event) || "LOGIN".equals(event)) {
                    callReceiveChatMessageNotice(PolyvChatMessage.fromJsonObject(jsonObject));
                } else {
                    acceptLinkMicEvent(event, jUser, newMessage);
                }
            } catch (Exception e) {
                Log.e(TAG, "message " + newMessage + ": " + e);
            }
        }
    };

    private void acceptLinkMicEvent(String event, JSONObject jUser, String json) throws Exception {
        LinkMicrophoneListener listener = linkMicrophoneListener;
        boolean forMe = jUser != null && userId.equals(jUser.optString("userId"));
        if ("JOIN_REQUEST".equals(event)) {
            if (listener != null) {
                listener.onJoinRequest(PolyvJoinRequestEntity.jsonToObject(json));
            }
        } else if ("JOIN_RESPONSE".equals(event)) {
            if (forMe) {
                requestStatus = false;
                jrLinkMicUid = jUser.optString("uid");
            }
            if (listener != null) {
                listener.onJoinResponse(PolyvJoinResponseEntity.jsonToObject(json));
            }
        } else if ("JOIN_SUCCESS".equals(event)) {
            if (listener != null) {
                listener.onJoinSuccess(PolyvJoinSuccessEntity.jsonToObject(json));
            }
        } else if ("JOIN_LEAVE".equals(event)) {
            if (forMe) {
                requestStatus = false;
            }
            if (listener != null) {
                listener.onJoinLeave(PolyvJoinLeaveEntity.jsonToObject(json));
            }
        } else if ("OPEN_MICROPHONE".equals(event)) {
            PolyvMicrophoneEvent microphoneEvent = PolyvMicrophoneEvent.jsonToObject(json);
            // The teacher closed link-mic (for everyone, or for this user): no request stands.
            if (microphoneEvent.isCloseStatus() || microphoneEvent.isStopLinkMicEvent() && userId.equals(microphoneEvent.userId)) {
                requestStatus = false;
            }
            if (listener != null) {
                listener.onMicrophoneEvent(microphoneEvent);
            }
        }
    }

    // ----------------------------------------------------- 断开

    @Override
    public void disconnect() {
        disconnect(true);
    }

    /**
     * Pending token results and reconnects are dropped first. With isReplaceStatus false the
     * status set by the caller is kept.
     */
    private void disconnect(boolean isReplaceStatus) {
        handler.removeMessages(GET_TOKEN_FAIL);
        handler.removeMessages(GET_TOKEN_SUCCESS);
        handler.removeMessages(SOCKET_RECONNECT);
        canSend = false;
        if (isReplaceStatus) {
            connect_status = ConnectStatus.DISCONNECT;
        }
        Socket old = socket;
        socket = null;
        if (old != null) {
            old.off(Socket.EVENT_CONNECT, onConnect);
            old.off(Socket.EVENT_DISCONNECT, onDisconnect);
            old.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            old.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            old.off("message", onNewMessage);
            old.disconnect();
        }
        if (netUtil != null) {
            netUtil.shutdown(executorService);
        } else if (executorService != null) {
            executorService.shutdownNow();
        }
        netUtil = null;
        executorService = null;
    }

    private void connectFail(String describe) {
        ConnectStatus status = ConnectStatus.DISCONNECT;
        status.setDescribe(describe);
        connect_status = status;
        disconnect(false);
        callConnectStatus(connect_status);
    }

    // ----------------------------------------------------- 发送

    /**
     * 发送聊天信息，不等服务器确认
     *
     * @return false 未登录、被禁言或聊天室已关闭
     */
    @Override
    public boolean sendChatMsg(PolyvChatMessage msg) {
        if (!emit(speak(msg), null)) {
            return false;
        }
        msg.setTime(System.currentTimeMillis());
        msg.setSendSuccess(true);
        return true;
    }

    /**
     * 发送聊天信息；服务器确认后 {@link PolyvChatMessage#isSendSuccess()} 为true
     *
     * @return false 未登录、被禁言或聊天室已关闭
     */
    @Override
    public boolean sendChatMessage(final PolyvChatMessage msg) {
        msg.setTime(System.currentTimeMillis());
        return emit(speak(msg), new Ack() {
            @Override
            public void call(Object... args) {
                msg.setSendSuccess(true);
            }
        });
    }

    /**
     * 向讲师提问，内容为 values[0]
     */
    @Override
    public boolean sendQuestionMsg(PolyvChatMessage msg) {
        try {
            JSONObject jsonObject = new JSONObject().put("EVENT", "S_QUESTION").put("roomId", loginRoomId)
                    .put("content", msg.getValues()[0]).put("user", user(null));
            if (!emit(jsonObject, null)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        msg.setTime(System.currentTimeMillis());
        msg.setSendSuccess(true);
        return true;
    }

    /**
     * 申请连麦
     *
     * @param status 申请时的连麦状态，如 "wait"
     */
    @Override
    public boolean sendJoinRequest(String status) {
        try {
            if (!emit(new JSONObject().put("EVENT", "JOIN_REQUEST").put("roomId", loginRoomId).put("user", user(status)), null)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        lmsSocketId = uid;
        requestStatus = true;
        return true;
    }

    @Override
    public boolean sendJoinLeave(String status) {
        return sendJoinLeave(status, false);
    }

    /**
     * 离开连麦（或撤回申请）
     *
     * @param forceSend false 时仅在申请或连麦中发送
     */
    @Override
    public boolean sendJoinLeave(String status, boolean forceSend) {
        if (!forceSend && !requestStatus && lmsSocketId == null) {
            return false;
        }
        try {
            if (!emit(new JSONObject().put("EVENT", "JOIN_LEAVE").put("roomId", loginRoomId).put("user", user(status)), null)) {
                return false;
            }
        } catch (JSONException e) {
            return false;
        }
        requestStatus = false;
        return true;
    }

    private JSONObject speak(PolyvChatMessage msg) {
        try {
            // Newlines go as a literal backslash-n and double quotes as two single quotes.
            String text = msg.getValues()[0].replaceAll("\n", "\\\\n").replaceAll("\"", "''");
            return new JSONObject().put("EVENT", "SPEAK").put("values", new JSONArray().put(text)).put("roomId", loginRoomId);
        } catch (JSONException e) {
            return null;
        }
    }

    private JSONObject user(String status) throws JSONException {
        JSONObject user = new JSONObject().put("nick", nickName).put("pic", pic).put("userId", userId)
                .put("userType", userType).put("roomId", loginRoomId).put("uid", uid);
        if (status != null) {
            user.put("status", status);
        }
        return user;
    }

    private boolean emit(JSONObject message, Ack ack) {
        Socket connected = socket;
        if (!canSend || connected == null || message == null) {
            return false;
        }
        if (ack == null) {
            connected.emit("message", message.toString());
        } else {
            connected.emit("message", message.toString(), ack);
        }
        return true;
    }

    // ----------------------------------------------------- 回调

    private void callConnectStatus(ConnectStatus status) {
        ChatManagerListener listener = chatManagerListener;
        if (listener != null) {
            listener.connectStatus(status);
        }
    }

    private void callReceiveChatMessage(PolyvChatMessage chatMessage) {
        ChatManagerListener listener = chatManagerListener;
        if (listener != null && chatMessage.getValues() != null) {
            listener.receiveChatMessage(chatMessage);
        }
    }

    private void callReceiveChatMessageNotice(PolyvChatMessage chatMessage) {
        chatMessage.setChatType(PolyvChatMessage.CHATTYPE_RECEIVE_NOTICE);
        ChatManagerListener listener = chatManagerListener;
        if (listener != null) {
            listener.receiveChatMessage(chatMessage);
        }
    }

    // ----------------------------------------------------- 用户信息

    /**
     * @return true when uid is a socket id of this user: the current one, the one before a
     * reconnect or the one a join request was sent on
     */
    @Override
    public boolean isUsedUid(String uid) {
        return uid != null && (uid.equals(this.uid) || uid.equals(recUid) || uid.equals(lmsSocketId));
    }

    /**
     * @return whether a join request was sent and is not yet answered, left or closed
     */
    @Override
    public boolean isRequestStatus() {
        return requestStatus;
    }

    /**
     * @return the uid of the teacher's answer to this user's join request (null before one)
     */
    @Override
    public String getJRLinkMicUid() {
        return jrLinkMicUid;
    }

    /**
     * @return "student", or "slice" for a PPT login
     */
    @Override
    public String getUserType() {
        return userType;
    }

    @Override
    public String getPic() {
        return pic;
    }

    @Override
    public String getNickName() {
        return nickName;
    }

    @Override
    public String getChannelId() {
        return channelId;
    }

    /**
     * @return the socket id of the current connection
     */
    @Override
    public String getUid() {
        return uid;
    }

    /**
     * @return the socket id of the connection before the last reconnect
     */
    @Override
    public String getRecUid() {
        return recUid;
    }

    /**
     * @return the socket id the last join request was sent on
     */
    @Override
    public String getLMSSocketId() {
        return lmsSocketId;
    }

    @Override
    public void clearLMSSocketId() {
        lmsSocketId = null;
    }

    /**
     * @return this user's id in the room (made by the manager, the same for its whole life)
     */
    @Override
    public String getUserId() {
        return userId;
    }

    /**
     * The thread that owns the link-mic RTC engine and runs its calls on its own Looper. The
     * engine config and event handler exist from construction; the engine is made on first use.
     */
    public static class WorkerThread extends Thread {
        private final Context context;
        private final EngineConfig engineConfig = new EngineConfig();
        private final MyEngineEventHandler engineEventHandler = new MyEngineEventHandler(engineConfig);
        private final CountDownLatch ready = new CountDownLatch(1);
        private volatile Handler workerHandler;
        private RtcEngine rtcEngine;

        public WorkerThread(Context context) {
            super("link-mic worker");
            this.context = context;
        }

        @Override
        public void run() {
            Looper.prepare();
            workerHandler = new Handler();
            ready.countDown();
            Looper.loop();
        }

        public EngineConfig getEngineConfig() {
            return engineConfig;
        }

        public MyEngineEventHandler eventHandler() {
            return engineEventHandler;
        }

        /**
         * Blocks until the thread's Looper runs.
         */
        public void waitForReady() {
            try {
                ready.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        public synchronized RtcEngine getRtcEngine() {
            if (rtcEngine == null) {
                rtcEngine = RtcEngine.create(context, "YOUR_RTC_APP_ID", engineEventHandler.rtcEventHandler);
                rtcEngine.enableVideo();
            }
            return rtcEngine;
        }

        /**
         * Runs the call on this thread (at once when already on it).
         */
        private void run(Runnable call) {
            waitForReady();
            if (Thread.currentThread() == this) {
                call.run();
            } else {
                workerHandler.post(call);
            }
        }

        public void configEngine(int videoProfile, String encryptionKey, String encryptionMode) {
            configEngine(videoProfile, encryptionKey, encryptionMode, null);
        }

        /**
         * @param encryptionMode used only with a key, e.g. "AES-128-XTS"
         * @param localView      where the local video is drawn, or null
         */
        public void configEngine(final int videoProfile, final String encryptionKey, final String encryptionMode, final SurfaceView localView) {
            run(new Runnable() {
                @Override
                public void run() {
                    RtcEngine engine = getRtcEngine();
                    engine.setVideoProfile(videoProfile, false);
                    if (!TextUtils.isEmpty(encryptionKey)) {
                        engine.setEncryptionSecret(encryptionKey);
                        engine.setEncryptionMode(encryptionMode);
                    }
                    if (localView != null) {
                        engine.setupLocalVideo(new VideoCanvas(localView, VideoCanvas.RENDER_MODE_HIDDEN, engineConfig.mUid));
                    }
                }
            });
        }

        public void preview(final boolean start, final SurfaceView view, final int uid) {
            run(new Runnable() {
                @Override
                public void run() {
                    RtcEngine engine = getRtcEngine();
                    if (start) {
                        engine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
                        engine.startPreview();
                    } else {
                        engine.stopPreview();
                    }
                }
            });
        }

        /**
         * The channel is recorded at once; the engine assigns the uid when uid is 0.
         */
        public void joinChannel(final String channel, final int uid) {
            engineConfig.mChannel = channel;
            run(new Runnable() {
                @Override
                public void run() {
                    getRtcEngine().joinChannel(null, channel, "", uid);
                }
            });
        }

        /**
         * Leaves whatever channel the engine is in.
         */
        public void leaveChannel(String channel) {
            run(new Runnable() {
                @Override
                public void run() {
                    if (rtcEngine != null) {
                        rtcEngine.leaveChannel();
                    }
                }
            });
        }

        /**
         * Ends the thread; the engine is destroyed.
         */
        public void exit() {
            run(new Runnable() {
                @Override
                public void run() {
                    if (rtcEngine != null) {
                        rtcEngine.leaveChannel();
                        RtcEngine.destroy();
                        rtcEngine = null;
                    }
                    Looper.myLooper().quit();
                }
            });
        }
    }
}
