package standin.server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in services of the VOD player's add-ons (a {@link StandInServer.Service}):
 * <ul>
 * <li>{@code POST v.polyv.net/uc/examlog/save}: the statistics of an answered in-video question
 * (form pid, eid, uid, question, vid, correct, answer); "true" for a question of the account that
 * data/questions holds, else "false". The requests stay in {@link StandInServer#requests}.</li>
 * <li>{@code GET v.videocloud.example/userjson/<userid>.js}: the user JSON that the old
 * full-screen player checks (readtoken, hash, outflow, timeoutflow). The account's is made from
 * account.properties; other accounts' come from data/users/&lt;userid&gt;.json.</li>
 * <li>{@code GET hls.media-sign.example/sign/<userid>/<c>/<videoPoolId>_<bitrate>.key}: the
 * screencast key data, with headers ts and sign = MD5(seedConst + videoPoolId + max(1, bitrate) + ts
 * + seedConst) (seedConst from the video JSON's seed_const); answers {"code":200,"data":Base64 of
 * the playlist key that data/media holds}.</li>
 * <li>{@code GET api.polyv.net/v2/danmu?vid=&limit=&after=}: the danmaku of a video or channel
 * newer than id {@code after}, at most {@code limit}: {"lastId":n,"list":[{id,msg,time,fontSize,
 * fontMode,fontColor}]}; {@code /v2/danmu/messages?vid=} and {@code /v2/danmu/users?vid=}: all of
 * them as the live danmaku lists ({"ok":true,"servertime":ms,"list":[...]}). Tests add danmaku with
 * {@link #addDanmaku}.</li>
 * <li>{@code go.polyv.net}, the danmaku and snapshot host of 007 sub.auxilliary.PolyvGoApi, on the same
 * store: {@code POST /admin/add.php} (form vid, msg, time, fontSize, fontMode, fontColor) adds a
 * danmaku (400 without vid or msg); {@code GET /admin/printjson.php?vid=} answers the video's danmaku,
 * oldest first, as a JSON array of DanmakuInfo's fields; {@code GET /snapshot/videoimage.php?vid=}
 * answers the image file that the video JSON names as first_image (no frame is rendered; 404 for a
 * video not held).</li>
 * </ul>
 */
public class PlayerAddOnService implements StandInServer.Service {
    private static final String DATA = System.getProperty("standin.data", "stubs/server/data");
    /** danmaku by video or channel id, oldest first */
    private static final Map<String, List<JSONObject>> danmaku = new ConcurrentHashMap<>();

    /** A viewer sends a danmaku to a video or channel. */
    public static void addDanmaku(String id, String user, String msg, String time) throws Exception {
        addDanmaku(id, user, msg, time, "24", "roll", "0xFFFFFF");
    }

    private static synchronized void addDanmaku(String id, String user, String msg, String time, String fontSize,
                                                String fontMode, String fontColor) throws Exception {
        List<JSONObject> list = danmaku.computeIfAbsent(id, k -> new CopyOnWriteArrayList<>());
        list.add(new JSONObject().put("id", list.size() + 1).put("msg", msg).put("time", time)
                .put("fontSize", fontSize).put("fontMode", fontMode).put("fontColor", fontColor).put("uname", user)
                .put("avatar", "").put("createdTime", System.currentTimeMillis()));
    }

    static void reset() {
        danmaku.clear();
    }

    @Override
    public StandInServer.Reply serve(StandInServer server, StandInServer.Request r) throws Exception {
        if (r.path.equals("/uc/examlog/save") && r.method.equals("POST")) {
            return examLog(server, r.params());
        }
        if (r.path.matches("/userjson/\\w+\\.js")) {
            return userJson(server, r.path.substring("/userjson/".length(), r.path.length() - ".js".length()));
        }
        if (r.path.matches("/sign/\\w{10}/\\w/\\w+_\\d+\\.key")) {
            return castKey(r);
        }
        if (r.path.startsWith("/v2/danmu")) {
            return danmaku(r.path, r.params());
        }
        if (r.host.equals("go.polyv.net")) {
            return goDanmakuAndSnapshot(r.path, r.params());
        }
        return null;
    }

    private StandInServer.Reply goDanmakuAndSnapshot(String path, Map<String, String> p) throws Exception {
        String vid = p.getOrDefault("vid", "");
        if (path.equals("/admin/add.php")) {
            if (vid.isEmpty() || p.getOrDefault("msg", "").isEmpty()) {
                return StandInServer.json(400, "{\"code\":400,\"message\":\"vid and msg are needed\"}");
            }
            addDanmaku(vid, "", p.get("msg"), p.get("time"), p.get("fontSize"), p.get("fontMode"), p.get("fontColor"));
            return StandInServer.json(200, "{\"code\":200}");
        }
        if (path.equals("/admin/printjson.php")) {
            JSONArray items = new JSONArray();
            for (JSONObject item : danmaku.getOrDefault(vid, new ArrayList<>())) {
                items.put(new JSONObject(item, new String[]{"msg", "time", "fontSize", "fontMode", "fontColor"}));
            }
            return StandInServer.json(200, items.toString());
        }
        if (!path.equals("/snapshot/videoimage.php")) {
            return null;
        }
        File video = new File(DATA, "videos/" + vid + ".json");
        Matcher image = Pattern.compile("\"first_image\"\\s*:\\s*\"[^\"]*/([^\"/]+)\"")
                .matcher(video.isFile() ? read(video) : "");
        File file = image.find() ? new File(DATA, "media/" + image.group(1)) : null;
        if (file == null || !file.isFile()) {
            return null;
        }
        return new StandInServer.Reply(200, "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    private StandInServer.Reply danmaku(String path, Map<String, String> p) throws Exception {
        List<JSONObject> list = danmaku.getOrDefault(p.get("vid"), new ArrayList<>());
        JSONArray items = new JSONArray();
        if (path.equals("/v2/danmu")) {
            long after = Long.parseLong(p.get("after"));
            int limit = Integer.parseInt(p.get("limit"));
            for (int i = (int) Math.max(after, list.size() - limit); i < list.size(); i++) {
                items.put(list.get(i));
            }
            return StandInServer.json(200, new JSONObject().put("lastId", list.size()).put("list", items).toString());
        }
        for (JSONObject item : list) {
            items.put(path.endsWith("/users") ? new JSONObject().put("uname", item.get("uname")).put("avatar", "")
                    : new JSONObject().put("id", item.get("id")).put("uname", item.get("uname")).put("avatar", "")
                    .put("content", item.get("msg")).put("time", item.get("createdTime")));
        }
        return StandInServer.json(200, new JSONObject().put("ok", true).put("servertime", System.currentTimeMillis())
                .put("list", items).toString());
    }

    private StandInServer.Reply examLog(StandInServer server, Map<String, String> p) throws Exception {
        String vid = p.get("vid");
        File questions = new File(DATA, "questions/" + vid + ".json");
        boolean known = vid != null && server.account("userid").equals(p.get("uid")) && questions.isFile()
                && p.get("eid") != null && read(questions).matches("(?s).*\"examId\"\\s*:\\s*\"" + Pattern.quote(p.get("eid")) + "\".*")
                && ("0".equals(p.get("correct")) || "1".equals(p.get("correct")));
        return new StandInServer.Reply(200, "text/plain; charset=utf-8",
                String.valueOf(known).getBytes(StandardCharsets.UTF_8));
    }

    private StandInServer.Reply userJson(StandInServer server, String userid) throws Exception {
        if (userid.equals(server.account("userid"))) {
            return StandInServer.json(200, "{\"userid\":\"" + userid + "\",\"readtoken\":\"" + server.account("readtoken")
                    + "\",\"hash\":\"" + StandInServer.md5(userid).toLowerCase() + "\",\"outflow\":false,\"timeoutflow\":false}");
        }
        File other = new File(DATA, "users/" + userid + ".json");
        return other.isFile() ? StandInServer.json(200, read(other)) : StandInServer.json(404, "{\"code\":404}");
    }

    private StandInServer.Reply castKey(StandInServer.Request r) throws Exception {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1, r.path.length() - ".key".length());
        String videoPoolId = name.substring(0, name.lastIndexOf('_'));
        int bitrate = Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        File video = null;
        File[] videos = new File(DATA, "videos").listFiles();
        for (File file : videos == null ? new File[0] : videos) {
            if (file.getName().startsWith(videoPoolId + "_")) {
                video = file;
            }
        }
        File key = new File(DATA, "media/" + name + ".key");
        if (video == null || !key.isFile()) {
            return StandInServer.json(404, "{\"code\":404,\"message\":\"not found\"}");
        }
        Matcher seed = Pattern.compile("\"seed_const\"\\s*:\\s*(\\d+)").matcher(read(video));
        int seedConst = seed.find() ? Integer.parseInt(seed.group(1)) : 0;
        String ts = r.headers.get("ts");
        String expected = StandInServer.md5(seedConst + videoPoolId + Math.max(1, bitrate) + ts + seedConst);
        if (ts == null || !expected.equalsIgnoreCase(r.headers.get("sign"))) {
            return StandInServer.json(403, "{\"code\":403,\"message\":\"sign error\"}");
        }
        String data = Base64.getEncoder().encodeToString(Files.readAllBytes(key.toPath()));
        return StandInServer.json(200, "{\"code\":200,\"data\":\"" + data + "\"}");
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
