/*
 * Connects an Android app to a Socket.IO chat room in two stages. First, a signed HTTP request on
 * a single-thread executor fetches a token, chat domain and room id. Its result is posted to a
 * Handler, which opens a WebSocket-only socket and sends a LOGIN event whose acknowledgement sets
 * the login status. Incoming socket messages are filtered by event type and passed to one
 * ChatManagerListener, together with each status change. initConfig must set appId and appSecret
 * before login. An unexpected socket disconnect clears all state and schedules a new token request
 * after a random one to ten seconds.
 */
package com.easefun.polyvsdk.rtmp.chat;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.easefun.polyvsdk.rtmp.chat.util.Md5Util;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolyvChatManager implements IPolyvChatManager {

    private static final String TAG = PolyvChatManager.class.getSimpleName();
    /**
     * Handler message codes. Success carries no payload. Failure carries a description in obj when
     * arg1 is 1. Reconnect restarts the token request.
     */
    private static final int GET_TOKEN_SUCCESS = 12;
    private static final int GET_TOKEN_FAIL = 13;
    private static final int SOCKET_RECONNECT = 14;
    /**
     * Not final: getToken overwrites it with the chatDomain from the token response, and being
     * static, the value is shared by every instance.
     */
    private static String CHAT_SERVER_URL = "https://chat.service.example";
    private static final String GET_TOKEN_URL_NEW = "https://api.service.example/live/v3/channel/common/get-chat-token?%s";
    /**
     * Shared by all instances; getToken stops with a failure while either one is empty, on first
     * login and on each reconnect.
     */
    private static String appId;
    private static String appSecret;
    private static PolyvChatManager chatManager;

    /**
     * Gates login, which only proceeds from DISCONNECT; acceptLoginEvent only acts while the
     * status is not yet LOGINSUCCESS or RECONNECTSUCCESS.
     */
    private ConnectStatus connect_status = ConnectStatus.DISCONNECT;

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
         * The text is stored on the shared enum constant, so connectFail, verifyParameters and
         * disconnect overwrite DISCONNECT's describe before reporting it, and anyone reading it
         * later sees the last text set.
         */
        public void setDescribe(String describe) {
            this.describe = describe;
        }
    }

    /**
     * Texts placed on DISCONNECT to tell the listener why the connection ended or was refused.
     */
    public static final String DISCONNECT_UNLOGOUT = "未注销";
    public static final String DISCONNECT_UNUNITED = "未连接";
    public static final String DISCONNECT_NET_EXCEPTION = "网络异常";
    public static final String DISCONNECT_SHIT = "已被禁言";
    public static final String DISCONNECT_SERVER_DECLINE = "服务器断开连接";
    public static final String DISCONNECT_APPID_APPSECRET_IS_EMPTY = "appId or appSecret is empty";
    public static final String DISCONNECT_SOCKET_EXCEPTION = "socket异常";
    public static final String DISCONNECT_JSON_EXCEPTION = "json异常";
    public static final String DISCONNECT_TOKEN_EXCEPTON = "token异常";
    private static final String DISCONNECT_INVALID_PARAMETER = "invalid parameter ";
    private static final String DISCONEECT_RESPONSECODE_FAIL = "response code is ";

    public static void initConfig(String appId, String appSecret) {
        PolyvChatManager.appId = appId;
        PolyvChatManager.appSecret = appSecret;
    }

    public ConnectStatus getConnectStatus() {
        return connect_status;
    }

    private Socket socket;

    /**
     * Built in login() before connecting, then sent by onConnect each time the socket connects.
     */
    private String loginJson;
    private String nickName;
    private String imageUrl;
    private String userId;
    private String roomId;
    //子房间号，每个房间在正常状态下拥有子房间号，主房间关闭禁言状态下，所有子房间禁言，但是每个子房间都可以单独禁言
    private String loginRoomId;
    /**
     * Set true only by a LOGIN acknowledgement with status 2; cleared by disconnect and by a KICK
     * or SHIELD naming this user, and set from the closed flag of CLOSEROOM.
     */
    private boolean canSend;
    private String token;
    /**
     * Created together with netUtil in getToken and nulled together in disconnect; a running token
     * request compares against it to detect that it was abandoned.
     */
    private ExecutorService executorService;
    private NetUtil netUtil;

    /**
     * The no-argument constructor binds it to the Looper of the thread that constructs the
     * manager, so token results from the executor thread are handled there before login or failure
     * handling runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == GET_TOKEN_SUCCESS) {
                login();
            } else if (msg.what == SOCKET_RECONNECT) {
                Log.w(TAG, "开始重连");
                getToken();
            } else {
                // arg1 is 1 only from postConnectFail, whose obj holds the text; the bare
                // GET_TOKEN_FAIL sent for a null response has arg1 0 and is reported as a network
                // exception.
                connectFail(msg.arg1 == 1 ? (String) msg.obj : DISCONNECT_NET_EXCEPTION);
            }
        }
    };

    private void postConnectFail(String describe) {
        handler.obtainMessage(GET_TOKEN_FAIL, 1, 0, describe).sendToTarget();
    }

    /**
     * Checks the static credentials, then builds a signed token request and runs it on the single
     * executor; its results reach the rest of the class only through handler messages.
     */
    private void getToken() {

        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
            connectFail(DISCONNECT_APPID_APPSECRET_IS_EMPTY);
            return;
        }

        String timestamp = System.currentTimeMillis() + "";
        String origin = "android-SDK";
        String role = "teacher";
        // The signature is the upper-case MD5 of appSecret, then each key directly followed by its
        // value in alphabetical key order (appId, channelId, origin, role, timestamp, userId),
        // then appSecret again; the query string lists the same values in another order, which
        // does not change the signed text.
        String sign = Md5Util.getMd5(appSecret + "appId" +
                appId + "channelId" + roomId + "origin" + origin + "role" + role + "timestamp" + timestamp +
                "userId" + userId + appSecret).toUpperCase();
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("appId=").append(appId).append("&channelId=").append(roomId).append("&role=").append(role)
                .append("&timestamp=").append(timestamp).append("&userId=").append(userId).append("&origin=")
                .append(origin).append("&sign=").append(sign);

        final String requestUrl = String.format(GET_TOKEN_URL_NEW, stringBuilder.toString());

        // Because disconnect nulls both, the first attempt after any disconnect builds a new
        // executor and request object.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
            netUtil = NetUtil.with(requestUrl, "GET", Integer.MAX_VALUE, false, true);
        }

        executorService.submit(new Runnable() {
            @Override
            public void run() {
                // getData blocks; if disconnect replaced executorService in the meantime, the
                // check below drops the stale response instead of posting it.
                ExecutorService temp = executorService;
                String data = netUtil.getData();
                if (temp != executorService) {
                    return;
                }

                // null becomes a network-exception failure, while an empty string is reported as a
                // token exception.
                if (data == null) {
                    handler.sendEmptyMessage(GET_TOKEN_FAIL);
                    return;
                }

                if (data.equals("")) {
                    postConnectFail(DISCONNECT_TOKEN_EXCEPTON);
                    return;
                }

                if (NetUtil.isFailData(data)) {
                    postConnectFail(data);
                    return;
                }

                // An interrupted request ends without notifying the listener.
                if (NetUtil.isRequestInterrupt(data)) {
                    return;
                }

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.optInt("code");
                    // Any code other than 200 fails with the server's message; a missing code
                    // reads as 0 and fails too.
                    if (code != 200) {
                        postConnectFail(jsonObject.optString("message"));
                        return;
                    }
                    JSONObject jsonObject1 = jsonObject.optJSONObject("data");
                    token = jsonObject1.optString("token");
                    boolean childRoomEnabled = "Y".equals(jsonObject1.optString("childRoomEnabled"));

                    // The sub-room id replaces the channel id only when childRoomEnabled is "Y"
                    // and roomId is non-empty; e.g. childRoomEnabled N with roomId 7 keeps the
                    // channel id.
                    loginRoomId = childRoomEnabled && !TextUtils.isEmpty(jsonObject1.optString("roomId")) ? jsonObject1.optString("roomId") : roomId;

                    String chatDomain = jsonObject1.optString("chatDomain");
                    if (TextUtils.isEmpty(chatDomain)) {
                        postConnectFail("chatDomain异常");
                        return;
                    }
                    // login() connects to this static URL, so GET_TOKEN_SUCCESS is sent only after
                    // this assignment.
                    CHAT_SERVER_URL = "https://" + chatDomain;

                    Log.w(TAG, "url：" + CHAT_SERVER_URL);
                    handler.sendEmptyMessage(GET_TOKEN_SUCCESS);
                } catch (Exception e) {
                    postConnectFail(e.getMessage());
                }
            }
        });
    }

    /**
     * Removes pending handler messages first so no queued token result or reconnect fires, then
     * disables sending. Detaches the socket listeners before disconnecting so onDisconnect does
     * not schedule a reconnect, and finally shuts down the token executor. With isReplaceStatus
     * false the caller's status and text are kept.
     */
    private void disconnect(boolean isReplaceStatus) {
        handler.removeMessages(GET_TOKEN_FAIL);
        handler.removeMessages(GET_TOKEN_SUCCESS);
        handler.removeMessages(SOCKET_RECONNECT);
        canSend = false;
        if (isReplaceStatus) {
            ConnectStatus.DISCONNECT.setDescribe(DISCONNECT_UNUNITED);
            connect_status = ConnectStatus.DISCONNECT;
        }
        PolyvChatMessage.resetLastTime();
        if (socket != null) {
            socket.off(Socket.EVENT_CONNECT, onConnect);
            socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.off(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);
            socket.off("message", onNewMessage);
            socket.disconnect();
        }
        if (netUtil != null) {
            netUtil.shutdown(executorService);
        } else if (executorService != null) {
            executorService.shutdownNow();
        }

        netUtil = null;
        executorService = null;
    }

    /**
     * Sets the failure text, then tears down with isReplaceStatus false, so the listener gets
     * DISCONNECT with this text rather than the generic not-connected one.
     */
    private void connectFail(String describe) {
        ConnectStatus status = ConnectStatus.DISCONNECT;
        status.setDescribe(describe);
        connect_status = status;
        disconnect(false);
        callConnectStatus(connect_status);
    }

    @Override
    public void disconnect() {
        disconnect(true);
    }

    public interface ChatManagerListener {

        void connectStatus(ConnectStatus connectStatus);

        /**
         * 聊天类消息回调，包括聊天信息、聊天信息提醒、未发送成功的消息
         *
         * @param msg 聊天消息
         */
        void receiveChatMessage(PolyvChatMessage msg);
    }

    public PolyvChatManager() {

    }


    @Override
    public boolean sendChatMsg(PolyvChatMessage msg) {

        // Returns false, emitting nothing, before a successful LOGIN acknowledgement and after any
        // event that cleared canSend.
        if (!canSend) {
            return false;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("EVENT", "SPEAK");
            // Only the first value is sent; a newline becomes a backslash followed by n and each
            // double quote becomes two single quotes, e.g. a"b, newline, c becomes a''b\nc.
            jsonArray.put(0, msg.getValues()[0].replaceAll("\n", "\\\\n").replaceAll("\"", "''"));
            jsonObject.put("values", jsonArray);
            // roomId
            jsonObject.put("roomId", loginRoomId);
        } catch (JSONException e) {
            return false;
        }
        // No server acknowledgement is awaited, so the message is marked sent as soon as emit
        // returns, with the time taken just before emitting.
        long time = System.currentTimeMillis();
        socket.emit("message", jsonObject.toString());

        msg.setTime(time);
        msg.setSendSuccess(true);
        return true;
    }

    /**
     * 登陆聊天室
     *
     * @param userId
     * @param roomId
     * @param nickName
     */
    public void login(String userId, String roomId, String nickName) {
        // The fixed default avatar URL still goes through the URL check in verifyParameters.
        login(userId, roomId, nickName, "http://www.service.example/images/effect/effect-device.png");
    }

    /**
     * 验证登录参数
     *
     * @param userId
     * @param roomId
     * @param nickName
     * @param imageUrl
     * @return
     */
    private boolean verifyParameters(String userId, String roomId, String nickName, String imageUrl) {
        // Checks run in order and stop at the first failure, which is reported as DISCONNECT with
        // an explaining text without changing connect_status; imageUrl must also match Android's
        // WEB_URL pattern.
        ConnectStatus status = ConnectStatus.DISCONNECT;
        if (TextUtils.isEmpty(userId)) {
            status.setDescribe(DISCONNECT_INVALID_PARAMETER + "userId is empty");
            callConnectStatus(status);
            return false;
        }

        if (TextUtils.isEmpty(roomId)) {
            status.setDescribe(DISCONNECT_INVALID_PARAMETER + "roomId is empty");
            callConnectStatus(status);
            return false;
        }

        if (TextUtils.isEmpty(nickName)) {
            status.setDescribe(DISCONNECT_INVALID_PARAMETER + "nickName is empty");
            callConnectStatus(status);
            return false;
        }

        if (TextUtils.isEmpty(imageUrl)) {
            status.setDescribe(DISCONNECT_INVALID_PARAMETER + "imageUrl is empty");
            callConnectStatus(status);
            return false;
        }

        if (!Patterns.WEB_URL.matcher(imageUrl).matches()) {
            status.setDescribe(DISCONNECT_INVALID_PARAMETER + "imageUrl is " + imageUrl);
            callConnectStatus(status);
            return false;
        }
        return true;
    }

    /**
     * 登陆聊天室
     *
     * @param userId
     * @param roomId
     * @param nickName
     * @param imageUrl
     */
    public void login(String userId, String roomId, String nickName, String imageUrl) {

        if (!verifyParameters(userId, roomId, nickName, imageUrl)) {
            return;
        }

        // A second login while logging in or connected is refused with DISCONNECT_UNLOGOUT,
        // reported to the listener while the real status stays unchanged.
        if (connect_status != ConnectStatus.DISCONNECT) {
            ConnectStatus status = ConnectStatus.DISCONNECT;
            status.setDescribe(DISCONNECT_UNLOGOUT);
            callConnectStatus(status);
            return;
        }
        this.userId = userId;
        this.roomId = roomId;
        // Starts as the channel id; getToken may replace it with a sub-room id.
        this.loginRoomId = roomId;
        this.nickName = nickName;
        this.imageUrl = imageUrl;
        loginOrReconnect();
    }

    /**
     * Reports LOGINING for a fresh login, or repeats RECONNECTING, before starting the token
     * request.
     */
    private void loginOrReconnect() {
        if (connect_status == ConnectStatus.DISCONNECT) {
            connect_status = ConnectStatus.LOGINING;
            callConnectStatus(connect_status);
        } else if (connect_status == ConnectStatus.RECONNECTING) {
            callConnectStatus(connect_status);
        }
        getToken();
    }

    /**
     * Runs on the handler after a successful token fetch and relies on token, CHAT_SERVER_URL and
     * loginRoomId set by getToken.
     */
    private void login() {
        IO.Options options;
        try {
            options = new IO.Options();
            // The token goes in the connection query and the transport is limited to WebSocket.
            options.query = "token=" + token + "&version=2";
            options.transports = new String[]{WebSocket.NAME};
            socket = IO.socket(CHAT_SERVER_URL, options);
        } catch (URISyntaxException e) {
            connectFail(DISCONNECT_SOCKET_EXCEPTION);
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            jsonObject.put("EVENT", "LOGIN");
            jsonArray.put(0, nickName);
            jsonArray.put(1, imageUrl);
            jsonArray.put(2, userId);
            jsonObject.put("values", jsonArray);
            jsonObject.put("roomId", loginRoomId);
            jsonObject.put("channelId", roomId);
            jsonObject.put("type", "slice");
            loginJson = jsonObject.toString();

        } catch (JSONException e) {
            connectFail(DISCONNECT_JSON_EXCEPTION);
            return;
        }
        // Listeners are registered before connect so the first connect event is not missed;
        // disconnect(boolean) removes these same instances.
        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
        socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
        socket.on(Socket.EVENT_CONNECT_TIMEOUT, onConnectError);

        socket.on("message", onNewMessage);
        socket.connect();
    }

    /**
     * @param ackMsg
     * @throws RuntimeException
     */
    private void acceptLoginEvent(String ackMsg) throws RuntimeException {
        // Ignored once LOGINSUCCESS or RECONNECTSUCCESS is reached. The acknowledgement is read as
        // five one-digit fields; e.g. 21100 gives login status 2, so sending is enabled and
        // RECONNECTING becomes RECONNECTSUCCESS, while any other state becomes LOGINSUCCESS.
        // Status 4 or 5 ends the connection with the raw text as its description; other values
        // change nothing. A string under five characters or with a non-digit throws, and the
        // caller turns that into a failure.
        if (connect_status != ConnectStatus.LOGINSUCCESS && connect_status != ConnectStatus.RECONNECTSUCCESS) {
            // 5 未注销的登录信息
            // 4 已被禁言或已踢出
            // 3 惩罚`未连接`房间
            // 2 成功
            Integer loginStatus = Integer.parseInt(ackMsg.substring(0, 1));
            // 2 未分配
            // 1 房主
            // 0 旁听
            Integer userType = Integer.parseInt(ackMsg.substring(1, 2));
            // 1 有效用户,0 未信任
            Integer isStrictness = Integer.parseInt(ackMsg.substring(2, 3));
            // 1 被踢出,0 正常
            Integer fobidStatus = Integer.parseInt(ackMsg.substring(3, 4));
            // 0 未禁言,1 禁言
            Integer shieldStatus = Integer.parseInt(ackMsg.substring(4, 5));
            if (loginStatus == 2) {
                canSend = true;
                if (connect_status == ConnectStatus.RECONNECTING) {
                    connect_status = ConnectStatus.RECONNECTSUCCESS;
                    callConnectStatus(connect_status);
                } else {
                    connect_status = ConnectStatus.LOGINSUCCESS;
                    callConnectStatus(connect_status);
                }
            } else if (loginStatus == 4) {
                if (fobidStatus == 0) {
                    connectFail(ackMsg);
                } else {
                    connectFail(ackMsg);
                }

            } else if (loginStatus == 5) {
                connectFail(ackMsg);
            }
        }
    }


    /**
     * On each connect, reconnects included, sends the stored LOGIN JSON; the first argument of the
     * server's acknowledgement carries the login status string.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            socket.emit("message", loginJson, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        String ackMsg = String.valueOf(args[0]);

                        acceptLoginEvent(ackMsg);
                    } catch (Exception e) {
                        connectFail(e.getMessage());
                    }
                }

            });
        }
    };

    /**
     * The reason "io server disconnect" means the server closed the socket, which ends the session
     * without retry; any other reason clears all state, marks RECONNECTING and schedules a new
     * token request.
     */
    private Emitter.Listener onDisconnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {

            String msg = (String) args[0];
            if (msg.equals("io server disconnect")) {
                connectFail(DISCONNECT_SERVER_DECLINE);
            } else {
                disconnect();

                // Set after disconnect(), which had reset the status to DISCONNECT.
                connect_status = ConnectStatus.RECONNECTING;
                callConnectStatus(connect_status);
                handler.removeMessages(SOCKET_RECONNECT);


                //随机时间重连（目前是1到10秒之间）
                int interval = (int) (Math.random() * 10 + 1) * 1000;
                // The int cast in interval applies before multiplying, so the delay is whole
                // seconds from 1000 to 10000 ms; e.g. random 0.37 gives 4.7, cast to 4, so 4000
                // ms.
                Log.w(TAG, "重连时间：" + interval);
                handler.sendEmptyMessageDelayed(SOCKET_RECONNECT, interval);
            }
        }
    };

    private Emitter.Listener onConnectError = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
        }
    };

    // socket收到信息
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        // Dispatches by the EVENT field; unknown events, onSliceID and unparsable JSON are dropped
        // without notice.
        @Override
        public void call(Object... args) {
            String newMessage = (String) args[0];

            try {
                JSONObject jsonObject = new JSONObject(newMessage);
                String event = jsonObject.optString("EVENT");
                JSONObject jUser = jsonObject.optJSONObject("user");
                if (event.equals("onSliceID")) {
                } else if (event.equals("SPEAK")) {
                    if (jUser != null) {
                        String userId = jUser.optString("userId");
                        // SPEAK messages from this user's own id are skipped.
                        if (PolyvChatManager.this.userId.equals(userId))
                            return;
                        PolyvChatMessage msg = PolyvChatMessage.fromJsonObject(jsonObject);
                        callReceiveChatMessage(msg);
                    }
                } else if (event.equals("KICK") || event.equals("SHIELD")) {
                    if (jUser != null) {
                        String userId = jUser.optString("userId");
                        // A KICK or SHIELD naming this user stops sending, and each KICK or SHIELD
                        // is still forwarded as a notice.
                        if (PolyvChatManager.this.userId.equals(userId)) {
                            canSend = false;
                        }
                    }
                    callReceiveChatMessageNotice(jsonObject);
                } else if (event.equals("CLOSEROOM")) {
                    PolyvChatMessage msg = PolyvChatMessage.fromJsonObject(jsonObject);
                    msg.setChatType(2);
                    // Sending stops or resumes with the room's closed flag.
                    canSend = !msg.getValue().isClosed();
                    callReceiveChatMessageNotice(msg);
                } else if (event.equals("GONGGAO")) {
                    callReceiveChatMessageNotice(jsonObject);
                } else if (event.equals("LOGIN")) {
                    callReceiveChatMessageNotice(jsonObject);
                }
            } catch (JSONException e) {
                // message出错
            }
        }
    };

    /**
     * Notices are given chat type 2 and skip the null-values check applied to ordinary chat
     * messages.
     */
    private void callReceiveChatMessageNotice(JSONObject jsonObject) {
        PolyvChatMessage msg = PolyvChatMessage.fromJsonObject(jsonObject);
        msg.setChatType(2);
        callReceiveChatMessageNotice(msg);
    }


    private ChatManagerListener chatManagerListener;

    private void callConnectStatus(ConnectStatus connect_status) {
        if (chatManagerListener != null) {
            chatManagerListener.connectStatus(connect_status);
        }
    }

    private void callReceiveChatMessage(PolyvChatMessage chatMessage) {
        // Chat messages without values are dropped; notices go through the other overload, which
        // has no such check.
        if (chatManagerListener != null && chatMessage.getValues() != null) {
            chatManagerListener.receiveChatMessage(chatMessage);
        }
    }

    private void callReceiveChatMessageNotice(PolyvChatMessage chatMessage) {
        if (chatManagerListener != null) {
            chatManagerListener.receiveChatMessage(chatMessage);
        }
    }

    /**
     * Only one listener is kept; a new call replaces the previous one, and null stops all
     * callbacks.
     */
    @Override
    public void setOnChatManagerListener(ChatManagerListener chatManagerListener) {
        this.chatManagerListener = chatManagerListener;
    }
}
