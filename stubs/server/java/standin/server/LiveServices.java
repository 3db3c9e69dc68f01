package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static standin.server.StandInServer.json;
import static standin.server.StandInServer.md5;

/**
 * The live services of the stand-in. Each channel is a file data/live/&lt;channelId&gt;.json: its
 * channel JSON ("channel", whose userId owns it), "restrict", "liveStatus" ("true,ppt": live or not,
 * then the live type), "microphone" (link-mic setting, absent: none) and "records" (its record files);
 * data/live/live.properties holds the account's live app id and secret, the AES key and iv of the
 * encrypted channel JSON and the placeholder sign secrets the SDK's sources carry.
 * <ul>
 * <li>channel JSON, GET player.polyv.net/service/v1/channel_{userId}_{channelId}.json: the channel as
 * it is (whoever the URL names: the SDK compares the owner); /liveservice/v1/encrypted_…json:
 * {"code":200,"body":Base64(AES/CBC/PKCS5(channel JSON))};</li>
 * <li>restrict, GET live.polyv.net/service/v2/restrict.json?uid&amp;vid: the channel's restrict, or
 * canWatch false with LIVE-#004 for a uid that does not own the channel;</li>
 * <li>live status, GET api.polyv.net/live/v2/channels/{channelId}/live-status (http and https);</li>
 * <li>record files, GET api.live.polyv.net/v2/channel/recordFile/{channelId}/playback/list: appId,
 * timestamp, page, sign = MD5(appSecret + "appId"… "page"… "timestamp"… + appSecret) upper case; only
 * the app's own channels;</li>
 * <li>PPT: GET document.polyv.net/get/oneJson?autoId (data/live/ppt/{autoId}.json), GET
 * api.chat.polyv.net/front/pptContent?sessionId&amp;roomId (data/live/ppt/session_{sessionId}.json,
 * the session's events in the room);</li>
 * <li>on live-service.example, signed MD5(S + the parameters but sign, each name followed by its
 * value, in name order + S) upper case, S the API sign secret: quiz, GET
 * /live/v2/channels/has-quiz?channelId&amp;timestamp&amp;sign ({"code":200,"data":false}); chat token,
 * GET /live/v2/chat/get-token?channelId&amp;userId&amp;role&amp;timestamp&amp;sign, a token of the
 * {@link ChatServer} for a channel that exists;</li>
 * <li>on chat-service.example: GET /front/getMicrophoneStatus?roomId (the setting as a JSON text in a
 * JSON string, an empty body without one); /front/listUsers?roomId&amp;page&amp;len (len 0: all) of
 * the chat server; /front/listLinkMicUsers?roomId: the users whose last link-mic message in the room
 * was a JOIN_REQUEST (status "wait");</li>
 * <li>view statistics, GET stats.example/v1/view, sign = MD5(salt + pid + cid + flow + pd); the
 * reporter's stats.example/v1/live/{loading,buffer,error,advert} and the events of
 * telemetry.example/test_event (with pid and cid, resp. pid and desc) are only kept.</li>
 * </ul>
 */
public class LiveServices implements StandInServer.Service {
    private static final File DATA = new File(System.getProperty("standin.data", "stubs/server/data"), "live");
    private final Properties settings = new Properties();

    public LiveServices() {
        try (InputStream in = new FileInputStream(new File(DATA, "live.properties"))) {
            settings.load(in);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public StandInServer.Reply serve(StandInServer server, StandInServer.Request r) throws Exception {
        String path = r.path;
        Map<String, String> p = r.params();
        if (r.host.equals("player.polyv.net") && path.matches("/(service/v1/channel|liveservice/v1/encrypted)_\\w+_\\d+\\.json")) {
            JSONObject channel = channel(path.substring(path.lastIndexOf('_') + 1, path.length() - ".json".length()));
            if (channel == null) {
                return json(404, "{\"code\":404,\"message\":\"channel not found\"}");
            }
            String plain = channel.getJSONObject("channel").toString();
            return path.startsWith("/service/") ? json(200, plain) : json(200, new JSONObject().put("code", 200)
                    .put("body", encrypt(plain)).toString());
        }
        if (r.host.equals("live.polyv.net") && path.equals("/service/v2/restrict.json")) {
            JSONObject channel = channel(p.get("vid"));
            if (channel == null || !channel.getJSONObject("channel").getString("userId").equals(p.get("uid"))) {
                return json(200, "{\"canWatch\":false,\"errorCode\":\"LIVE-#004\"}");
            }
            return json(200, channel.getJSONObject("restrict").toString());
        }
        if (r.host.equals("api.polyv.net") && path.matches("/live/v2/channels/\\d+/live-status")) {
            JSONObject channel = channel(path.split("/")[4]);
            return json(200, channel == null ? "{\"code\":404,\"status\":\"error\",\"message\":\"channel not found\"}"
                    : new JSONObject().put("code", 200).put("status", "success").put("data", channel.getString("liveStatus")).toString());
        }
        if (r.host.equals("api.live.polyv.net") && path.matches("/v2/channel/recordFile/\\d+/playback/list")) {
            return recordFiles(path.split("/")[4], p);
        }
        if (r.host.equals("document.polyv.net") && path.equals("/get/oneJson")) {
            File file = new File(DATA, "ppt/" + p.get("autoId") + ".json");
            return file.isFile() && p.get("autoId").matches("\\d+") ? json(200, read(file)) : json(404, "{\"code\":404}");
        }
        if (r.host.equals("api.chat.polyv.net") && path.equals("/front/pptContent")) {
            return pptContent(p);
        }
        if (r.host.equals("live-service.example")) {
            return signedApi(path, p);
        }
        if (r.host.equals("chat-service.example")) {
            return chatService(path, p);
        }
        if (r.host.equals("stats.example") && path.equals("/v1/view")) {
            boolean signed = md5(settings.getProperty("viewSignSalt") + p.get("pid") + p.get("cid") + p.get("flow") + p.get("pd"))
                    .equalsIgnoreCase(p.get("sign"));
            return signed ? json(200, "{\"code\":200}") : json(403, "{\"code\":403,\"message\":\"sign error\"}");
        }
        if (r.host.equals("stats.example") && path.startsWith("/v1/live/") || r.host.equals("telemetry.example")) {
            boolean complete = p.get("pid") != null && (r.host.startsWith("telemetry") ? p.get("desc") != null : p.get("cid") != null);
            return complete ? json(200, "{\"code\":200}") : json(400, "{\"code\":400}");
        }
        return null;
    }

    /** The data of a channel, null when there is none. */
    private static JSONObject channel(String channelId) throws Exception {
        File file = new File(DATA, channelId + ".json");
        return channelId != null && channelId.matches("\\d+") && file.isFile() ? new JSONObject(read(file)) : null;
    }

    private String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(settings.getProperty("aesKey").getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(settings.getProperty("aesIv").getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    private StandInServer.Reply recordFiles(String channelId, Map<String, String> p) throws Exception {
        String secret = settings.getProperty("appSecret");
        String signed = secret + "appId" + p.get("appId") + "page" + p.get("page") + "timestamp" + p.get("timestamp") + secret;
        if (!settings.getProperty("appId").equals(p.get("appId")) || !md5(signed).equals(p.get("sign"))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
        }
        JSONObject channel = channel(channelId);
        if (channel == null || !settings.getProperty("userid").equals(channel.getJSONObject("channel").getString("userId"))) {
            return json(200, "{\"code\":404,\"status\":\"error\",\"message\":\"channel not found\"}");
        }
        JSONArray records = channel.optJSONArray("records");
        records = records == null ? new JSONArray() : records;
        JSONObject data = new JSONObject().put("pageNumber", 1).put("totalItems", records.length()).put("contents", records)
                .put("firstPage", true).put("lastPage", true).put("totalPages", 1).put("limit", records.length());
        return json(200, new JSONObject().put("code", 200).put("status", "success").put("message", "").put("data", data).toString());
    }

    private StandInServer.Reply pptContent(Map<String, String> p) throws Exception {
        String sessionId = String.valueOf(p.get("sessionId"));
        File file = new File(DATA, "ppt/session_" + sessionId + ".json");
        JSONArray events = new JSONArray();
        if (sessionId.matches("\\w+") && file.isFile()) {
            JSONArray all = new JSONArray(read(file));
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("roomId").equals(p.get("roomId"))) {
                    events.put(all.getJSONObject(i));
                }
            }
        }
        return json(200, events.toString());
    }

    /** The requests of live-service.example, signed with the API sign secret. */
    private StandInServer.Reply signedApi(String path, Map<String, String> p) throws Exception {
        String secret = settings.getProperty("apiSignSecret");
        Map<String, String> sorted = new java.util.TreeMap<>(p);
        sorted.remove("sign");
        StringBuilder signed = new StringBuilder(secret);
        sorted.forEach((name, value) -> signed.append(name).append(value));
        if (!md5(signed + secret).equals(p.get("sign"))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
        }
        JSONObject channel = channel(p.get("channelId"));
        if (channel == null) {
            return json(200, "{\"code\":404,\"status\":\"error\",\"message\":\"channel not found\"}");
        }
        if (path.equals("/live/v2/channels/has-quiz")) {
            return json(200, new JSONObject().put("code", 200).put("status", "success").put("data", channel.optBoolean("quiz")).toString());
        }
        if (path.equals("/live/v2/chat/get-token") && p.get("userId") != null && p.get("role") != null) {
            String token = ChatServer.start().issueToken(p.get("channelId"), p.get("userId"), p.get("role"));
            JSONObject data = new JSONObject().put("token", token).put("chatDomain", ChatServer.DOMAIN)
                    .put("childRoomEnabled", "N").put("roomId", p.get("channelId"));
            return json(200, new JSONObject().put("code", 200).put("status", "success").put("data", data).toString());
        }
        return json(404, "{\"code\":404,\"message\":\"not found\"}");
    }

    /** The chat-side services of chat-service.example. */
    private StandInServer.Reply chatService(String path, Map<String, String> p) throws Exception {
        String roomId = String.valueOf(p.get("roomId"));
        if (path.equals("/front/getMicrophoneStatus")) {
            JSONObject channel = channel(roomId);
            JSONObject microphone = channel == null ? null : channel.optJSONObject("microphone");
            return new StandInServer.Reply(200, "application/json; charset=utf-8",
                    (microphone == null ? "" : JSONObject.quote(microphone.toString())).getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/front/listUsers")) {
            JSONArray list = new JSONArray();
            int len = Integer.parseInt(p.get("len"));
            int from = len == 0 ? 0 : Math.max(Integer.parseInt(p.get("page")) - 1, 0) * len;
            java.util.List<ChatServer.User> users = ChatServer.start().users(roomId);
            for (int i = from; i < users.size() && (len == 0 || i < from + len); i++) {
                list.put(users.get(i).toJson());
            }
            return json(200, new JSONObject().put("count", users.size()).put("userlist", list).toString());
        }
        if (path.equals("/front/listLinkMicUsers")) {
            Map<String, JSONObject> last = new LinkedHashMap<>();
            for (ChatServer.Message message : ChatServer.start().received) {
                String event = message.event();
                if (message.roomId.equals(roomId) && (event.equals("JOIN_REQUEST") || event.equals("JOIN_LEAVE"))) {
                    last.remove(message.userId);
                    JSONObject user = new JSONObject(message.json).optJSONObject("user");
                    if (event.equals("JOIN_REQUEST") && user != null) {
                        last.put(message.userId, new JSONObject().put("userId", message.userId)
                                .put("uid", user.optString("uid")).put("status", "wait"));
                    }
                }
            }
            return json(200, new JSONArray(last.values()).toString());
        }
        return json(404, "{\"code\":404,\"message\":\"not found\"}");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
