package standin.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

/**
 * Stand-in of the vendor's socket.io chat server (engine.io protocol v3, as socket.io-client 1.x
 * speaks it), over TLS with the stand-in's certificate on {@value #DOMAIN} (stubs/server/hosts).
 * Started once per JVM by {@link #start()}; the chat token service (RtmpServices) starts it.
 *
 * <p>How a client logs in:
 * <ol>
 * <li>it gets a token from a token service, which calls {@link #issueToken(String, String, String)}
 * and returns {@link #DOMAIN} as the chat domain;</li>
 * <li>it connects to {@code https://chat.polyv.net:8443} with the query {@code token=<token>}
 * (a connection without a token this server issued is refused);</li>
 * <li>it emits the event {@code "message"} with the JSON text
 * {@code {"EVENT":"LOGIN","values":[nick, pic, userId],"roomId":room,"channelId":channel}} and an ack.
 * The user of the token must be values[2] and the token's channel the channelId (or, without one,
 * the roomId). The ack is five digits: login status (2 in, 4 kicked from this room, 5 token
 * mismatch), user type (1 teacher, 0 other), 1, kicked (0/1), 0. The user joins the room, and the
 * others in it get a LOGIN notice.</li>
 * </ol>
 * Then {@code "message"} {@code {"EVENT":"SPEAK","values":[text],"roomId":room}} reaches the others
 * in the room as {@code {"EVENT":"SPEAK","values":[text],"user":{nick,pic,userId,userType},
 * "roomId","time"}}, unless the speaker was kicked or the room is closed. Every "message" a
 * logged-in client sends is kept in {@link #received}.
 *
 * <p>Tests push server events: {@link #sendToRoom} / {@link #sendToUser} send any event name with any
 * payload (for example "message" with a PPT slice JSON text); {@link #kick}, {@link #closeRoom} and
 * {@link #gonggao} send the KICK, CLOSEROOM and GONGGAO notices as "message" events and keep their
 * effect. {@link #users(String)} lists who is online in a room, {@link #awaitUser} waits for a login,
 * {@link #reset()} disconnects everyone and forgets all.
 */
public class ChatServer {
    public static final String HOST = "chat.polyv.net";
    public static final int PORT = 8443;
    /** The chat domain a token reply names. */
    public static final String DOMAIN = HOST + ":" + PORT;
    private static ChatServer instance;

    /** Every "message" a logged-in client sent, in order. */
    public final List<Message> received = new CopyOnWriteArrayList<>();

    private final SocketIOServer server;
    /** token -> {channelId, userId, role} */
    private final Map<String, String[]> tokens = new ConcurrentHashMap<>();
    private final Map<UUID, User> users = new ConcurrentHashMap<>();
    /** "roomId|userId" of kicked users */
    private final Set<String> kicked = ConcurrentHashMap.newKeySet();
    private final Set<String> closedRooms = ConcurrentHashMap.newKeySet();

    /** A logged-in user. */
    public static class User {
        public final String roomId, userId, nick, pic, userType, clientIp, uid;

        User(String roomId, String userId, String nick, String pic, String userType, String clientIp, String uid) {
            this.roomId = roomId;
            this.userId = userId;
            this.nick = nick;
            this.pic = pic;
            this.userType = userType;
            this.clientIp = clientIp;
            this.uid = uid;
        }

        JSONObject toJson() throws JSONException {
            return new JSONObject().put("nick", nick).put("pic", pic).put("userId", userId)
                    .put("userType", userType).put("roomId", roomId).put("clientIp", clientIp).put("uid", uid);
        }
    }

    /** A "message" a client sent: its user, room and JSON text. */
    public static class Message {
        public final String userId, roomId, json;

        Message(String userId, String roomId, String json) {
            this.userId = userId;
            this.roomId = roomId;
            this.json = json;
        }

        public String event() {
            try {
                return new JSONObject(json).optString("EVENT");
            } catch (JSONException e) {
                return "";
            }
        }
    }

    public static synchronized ChatServer start() {
        if (instance == null) {
            try {
                instance = new ChatServer();
            } catch (Exception e) {
                throw new IllegalStateException("chat server did not start", e);
            }
        }
        return instance;
    }

    private ChatServer() throws Exception {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(PORT);
        config.setKeyStoreFormat("PKCS12");
        config.setKeyStore(new FileInputStream(System.getProperty("standin.keystore")));
        config.setKeyStorePassword("changeit");
        config.setSSLProtocol("TLS");
        config.getSocketConfig().setReuseAddress(true);
        config.setAuthorizationListener(data -> tokens.containsKey(String.valueOf(data.getSingleUrlParam("token"))));
        server = new SocketIOServer(config);
        server.addEventListener("message", String.class, this::onMessage);
        server.addDisconnectListener(client -> users.remove(client.getSessionId()));
        server.start();
    }

    /** A token for a user of a channel; role "teacher" or another (viewer). */
    public String issueToken(String channelId, String userId, String role) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, new String[]{channelId, userId, role});
        return token;
    }

    private void onMessage(SocketIOClient client, String text, AckRequest ack) throws Exception {
        JSONObject json = new JSONObject(text);
        User user = users.get(client.getSessionId());
        if ("LOGIN".equals(json.optString("EVENT"))) {
            login(client, json, ack);
            return;
        }
        if (user == null) {
            return;
        }
        received.add(new Message(user.userId, user.roomId, text));
        if ("SPEAK".equals(json.optString("EVENT")) && !kicked.contains(user.roomId + "|" + user.userId)
                && !closedRooms.contains(user.roomId)) {
            JSONObject speak = new JSONObject().put("EVENT", "SPEAK").put("values", json.optJSONArray("values"))
                    .put("user", user.toJson()).put("roomId", user.roomId).put("time", System.currentTimeMillis());
            server.getRoomOperations(user.roomId).sendEvent("message", client, speak.toString());
        }
    }

    private void login(SocketIOClient client, JSONObject json, AckRequest ack) throws JSONException {
        String[] token = tokens.get(String.valueOf(client.getHandshakeData().getSingleUrlParam("token")));
        JSONArray values = json.optJSONArray("values");
        String roomId = json.optString("roomId");
        String channelId = json.optString("channelId", roomId);
        String userType = "teacher".equals(token[2]) ? "1" : "0";
        if (values == null || !token[1].equals(values.optString(2)) || !token[0].equals(channelId) || roomId.isEmpty()) {
            ack.sendAckData("5" + userType + "000");
            return;
        }
        if (kicked.contains(roomId + "|" + token[1])) {
            ack.sendAckData("4" + userType + "110");
            return;
        }
        InetSocketAddress address = (InetSocketAddress) client.getRemoteAddress();
        User user = new User(roomId, token[1], values.optString(0), values.optString(1), token[2],
                address.getAddress().getHostAddress(), client.getSessionId().toString());
        users.put(client.getSessionId(), user);
        client.joinRoom(roomId);
        ack.sendAckData("2" + userType + "100");
        JSONObject notice = new JSONObject().put("EVENT", "LOGIN").put("user", user.toJson())
                .put("onlineUserNumber", users(roomId).size());
        server.getRoomOperations(roomId).sendEvent("message", client, notice.toString());
    }

    /** Sends an event to everyone in a room. */
    public void sendToRoom(String roomId, String event, Object... payload) {
        server.getRoomOperations(roomId).sendEvent(event, payload);
    }

    /** Sends an event to every connection of a user. */
    public void sendToUser(String userId, String event, Object... payload) {
        for (SocketIOClient client : server.getAllClients()) {
            User user = users.get(client.getSessionId());
            if (user != null && user.userId.equals(userId)) {
                client.sendEvent(event, payload);
            }
        }
    }

    /** Kicks a user out of a room: a KICK notice to the room; the user may speak and log in there no more. */
    public void kick(String roomId, String userId) throws JSONException {
        kicked.add(roomId + "|" + userId);
        JSONObject user = new JSONObject().put("userId", userId);
        for (User online : users(roomId)) {
            if (online.userId.equals(userId)) {
                user = online.toJson();
            }
        }
        sendToRoom(roomId, "message", new JSONObject().put("EVENT", "KICK").put("user", user).toString());
    }

    /** Closes (or opens) a room for speaking, with a CLOSEROOM notice. */
    public void closeRoom(String roomId, boolean closed) throws JSONException {
        if (closed) {
            closedRooms.add(roomId);
        } else {
            closedRooms.remove(roomId);
        }
        sendToRoom(roomId, "message", new JSONObject().put("EVENT", "CLOSEROOM")
                .put("value", new JSONObject().put("closed", closed)).toString());
    }

    /** An announcement to a room (GONGGAO notice). */
    public void gonggao(String roomId, String content) throws JSONException {
        sendToRoom(roomId, "message", new JSONObject().put("EVENT", "GONGGAO").put("content", content).toString());
    }

    /** The users logged in to a room, in no particular order. */
    public List<User> users(String roomId) {
        List<User> online = new ArrayList<>();
        for (User user : users.values()) {
            if (user.roomId.equals(roomId)) {
                online.add(user);
            }
        }
        return online;
    }

    /** Waits up to timeoutMillis for a user to be logged in to a room. */
    public boolean awaitUser(String roomId, String userId, long timeoutMillis) throws InterruptedException {
        return await(() -> users(roomId).stream().anyMatch(user -> user.userId.equals(userId)), timeoutMillis);
    }

    /** Waits up to timeoutMillis for a message that matches, and returns it (null if none came). */
    public Message awaitMessage(Predicate<Message> match, long timeoutMillis) throws InterruptedException {
        Message[] found = new Message[1];
        await(() -> (found[0] = received.stream().filter(match).findFirst().orElse(null)) != null, timeoutMillis);
        return found[0];
    }

    private static boolean await(java.util.function.BooleanSupplier condition, long timeoutMillis)
            throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }

    /** Disconnects every client and forgets tokens, users, kicks, closed rooms and messages. */
    public static synchronized void reset() {
        if (instance == null) {
            return;
        }
        for (SocketIOClient client : instance.server.getAllClients()) {
            client.disconnect();
        }
        instance.tokens.clear();
        instance.users.clear();
        instance.kicked.clear();
        instance.closedRooms.clear();
        instance.received.clear();
    }
}
