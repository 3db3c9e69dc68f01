package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import static standin.server.StandInServer.json;
import static standin.server.StandInServer.md5;

/**
 * The services of RTMP camera push and its chat, on the push channels of data/rtmp:
 * <ul>
 * <li>teacher login, POST api.polyv.net/live/api/v2/teacher_login.json: number, passwd =
 * md5(password), timestamp, sign = md5("live.polyv.net" + number + passwd + timestamp); gives the
 * channel's login reply, else {"status":"error","msg"};</li>
 * <li>NGB edge lookup, GET sdkoptedge.chinanetcenter.com with the headers WS_URL (an rtmp address of
 * the NGB host) and WS_URL_TYPE 3: the address to push to, on an edge host;</li>
 * <li>session id, POST api.vendor.example/live/client/notify_stream2.json: number, stream, timestamp,
 * sign = md5("live.vendor.example" + number + timestamp); a new session id (text), "0" for a stream
 * that is not the channel's;</li>
 * <li>chat token, GET api.service.example/live/v3/channel/common/get-chat-token: appId, channelId,
 * role, timestamp, userId, origin, sign = MD5(appSecret + the parameters but sign, each name followed
 * by its value, in name order + appSecret) in upper case; a token of the {@link ChatServer};</li>
 * <li>online users, GET /front/listUsers?roomId&amp;page&amp;len (api.chat.streaming.example, older
 * API api.chat.example): the page of the users logged in to that chat room;</li>
 * <li>channel title, POST /v1/channels/{id}/update (api.live.streaming.example, older API
 * api.live.example): name, sign = MD5(S + "channelId=" + id + "name=" + name + S) upper case, S the
 * sign secret; channel auth type, POST /v1/channelSetting/{id}: authType none|code (with authCode)|pay
 * (with price), sign = MD5(S + "authType=" + authType + "channelId=" + id + S) upper case.
 * Both give {"status":"success"} or {"status":"error"}.</li>
 * </ul>
 */
public class RtmpServices implements StandInServer.Service {
    private static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"), "rtmp");
    private final Properties settings = new Properties();

    public RtmpServices() {
        try (InputStream in = new FileInputStream(new File(DATA, "rtmp.properties"))) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StandInServer.Reply serve(StandInServer server, StandInServer.Request r) throws Exception {
        String path = r.path;
        if (path.equals("/live/api/v2/teacher_login.json")) {
            return login(r.params());
        }
        if (r.host.equals("sdkoptedge.chinanetcenter.com")) {
            return edge(r.headers);
        }
        if (path.equals("/live/client/notify_stream2.json")) {
            return sessionId(r.params());
        }
        if (path.equals("/live/v3/channel/common/get-chat-token")) {
            return chatToken(r.params());
        }
        if (path.equals("/front/listUsers")) {
            return onlineUsers(r.params());
        }
        if (path.matches("/v1/channels/\\w+/update")) {
            String channelId = path.split("/")[3];
            Map<String, String> p = r.params();
            return channelSetting(channelId, "channelId=" + channelId + "name=" + p.get("name"), p.get("sign"), true);
        }
        if (path.matches("/v1/channelSetting/\\w+")) {
            String channelId = path.split("/")[3];
            Map<String, String> p = r.params();
            String type = String.valueOf(p.get("authType"));
            boolean valid = type.equals("none") || type.equals("code") && p.get("authCode") != null
                    || type.equals("pay") && p.get("price") != null && Double.parseDouble(p.get("price")) > 0;
            return channelSetting(channelId, "authType=" + type + "channelId=" + channelId, p.get("sign"), valid);
        }
        return null;
    }

    /** The channel's data file, or null when there is no such push channel. */
    private JSONObject channel(String channelId) throws Exception {
        File file = new File(DATA, channelId + ".json");
        if (channelId == null || !channelId.matches("\\w+") || !file.isFile()) {
            return null;
        }
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private StandInServer.Reply login(Map<String, String> p) throws Exception {
        String number = p.get("number");
        String passwd = String.valueOf(p.get("passwd"));
        if (!md5("live.polyv.net" + number + passwd + p.get("timestamp")).equalsIgnoreCase(p.get("sign"))) {
            return json(200, "{\"status\":\"error\",\"msg\":\"sign error\"}");
        }
        JSONObject channel = channel(number);
        if (channel == null || !md5(channel.getString("password")).equalsIgnoreCase(passwd)) {
            return json(200, "{\"status\":\"error\",\"msg\":\"wrong channel or password\"}");
        }
        return json(200, channel.getJSONObject("login").toString());
    }

    private StandInServer.Reply edge(Map<String, String> headers) {
        String url = headers.get("ws_url");
        if (url == null || !url.matches("rtmp://ngb\\.videocc\\.net/.+") || !"3".equals(headers.get("ws_url_type"))) {
            return json(400, "{\"code\":400,\"message\":\"bad WS_URL\"}");
        }
        return new StandInServer.Reply(200, "text/plain", (url.replace("//ngb.", "//edge1.ngb.") + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Reply sessionId(Map<String, String> p) throws Exception {
        String number = p.get("number");
        if (!md5("live.vendor.example" + number + p.get("timestamp")).equalsIgnoreCase(p.get("sign"))) {
            return json(403, "{\"code\":403,\"message\":\"sign error\"}");
        }
        JSONObject channel = channel(number);
        if (channel == null || !channel.getJSONObject("login").getString("stream").equals(p.get("stream"))) {
            return new StandInServer.Reply(200, "text/plain", "0".getBytes(StandardCharsets.UTF_8));
        }
        String sid = md5(number + System.nanoTime()).substring(0, 10).toLowerCase();
        return new StandInServer.Reply(200, "text/plain", sid.getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Reply chatToken(Map<String, String> p) throws Exception {
        String secret = settings.getProperty("app." + p.get("appId"));
        StringBuilder signed = new StringBuilder();
        for (String name : new String[]{"appId", "channelId", "origin", "role", "timestamp", "userId"}) {
            signed.append(name).append(p.get(name));
        }
        if (secret == null || !md5(secret + signed + secret).equals(p.get("sign"))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
        }
        JSONObject channel = channel(p.get("channelId"));
        if (channel == null || !p.get("appId").equals(channel.getJSONObject("login").optString("appId"))) {
            return json(200, "{\"code\":404,\"status\":\"error\",\"message\":\"channel not found\"}");
        }
        String token = ChatServer.start().issueToken(p.get("channelId"), p.get("userId"), p.get("role"));
        JSONObject data = new JSONObject().put("token", token).put("chatDomain", ChatServer.DOMAIN)
                .put("childRoomEnabled", "N").put("roomId", p.get("channelId"));
        return json(200, new JSONObject().put("code", 200).put("status", "success").put("data", data).toString());
    }

    private StandInServer.Reply onlineUsers(Map<String, String> p) throws Exception {
        List<ChatServer.User> users = ChatServer.start().users(String.valueOf(p.get("roomId")));
        int page = Integer.parseInt(p.get("page"));
        int len = Integer.parseInt(p.get("len"));
        JSONArray list = new JSONArray();
        for (int i = Math.max(page - 1, 0) * len; i < Math.min(users.size(), Math.max(page, 1) * len); i++) {
            list.put(users.get(i).toJson());
        }
        return json(200, new JSONObject().put("count", users.size()).put("userlist", list).toString());
    }

    private StandInServer.Reply channelSetting(String channelId, String signed, String sign, boolean valid)
            throws Exception {
        String secret = settings.getProperty("signSecret");
        if (channel(channelId) == null || !valid || !md5(secret + signed + secret).equals(sign)) {
            return json(200, "{\"status\":\"error\"}");
        }
        return json(200, "{\"status\":\"success\"}");
    }
}
