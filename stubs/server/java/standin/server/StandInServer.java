package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in of the vendor's cloud services that the SDK calls, on this machine: 127.0.0.1 port 443
 * (https, with the certificate that the build makes), port 80 and port 1080 (http). The hosts file
 * stubs/server/hosts points the vendor's host names here. It serves what stubs/server/data holds,
 * checks the signs and tokens the SDK sends (made as the native stand-in makes them), and keeps
 * every request it receives for the tests to read.
 */
public class StandInServer {
    private static final String DATA = System.getProperty("standin.data", "stubs/server/data");
    private static StandInServer instance;

    /** Every request received, in order. */
    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    private final Properties account = new Properties();
    private final Set<String> deletedVids = ConcurrentHashMap.newKeySet();
    /** play tokens issued: token -> vid */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** play progress (seconds) from the view logs: "videoPoolId|viewerId" -> cts */
    private final Map<String, Integer> progress = new ConcurrentHashMap<>();

    public static class Request {
        public final String host, method, path, query, body;
        /** The request headers, names in lower case. */
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** The body as received. */
        byte[] raw = new byte[0];

        Request(String host, String method, String path, String query, String body) {
            this.host = host;
            this.method = method;
            this.path = path;
            this.query = query == null ? "" : query;
            this.body = body;
        }

        public Map<String, String> params() {
            return parse(query + "&" + body);
        }

        @Override
        public String toString() {
            return method + " " + host + path + "?" + query;
        }
    }

    /** The services of other areas, each in its own class; tried in order after the ones here. */
    public interface Service {
        /** @return the reply, or null when the request is not this service's */
        Reply serve(StandInServer server, Request request) throws Exception;
    }

    private static final List<Service> SERVICES = java.util.Arrays.asList(
            new LiveServices(),
            new RtmpServices(),
            new PlayerAddOnService(),
            new CourseService()
    );

    public static class Reply {
        final int code;
        final String type;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        public Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts the server once per JVM. */
    public static synchronized StandInServer start() {
        if (instance == null) {
            try {
                instance = new StandInServer();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in server did not start", e);
            }
        }
        return instance;
    }

    private StandInServer() throws Exception {
        try (InputStream in = new FileInputStream(new File(DATA, "account.properties"))) {
            account.load(in);
        }
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpServer upload = HttpServer.create(new InetSocketAddress("127.0.0.1", 1080), 50);
        for (HttpServer server : new HttpServer[]{https, http, upload}) {
            server.createContext("/", this::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /** Forgets the requests received and the videos deleted. */
    public static synchronized void reset() {
        requests.clear();
        start().deletedVids.clear();
        instance.tokens.clear();
        instance.progress.clear();
        PlayerAddOnService.reset();
        CourseService.reset();
        instance.uploads.clear();
        mediaDelayMillis = 0;
    }

    /** Waits up to timeoutMillis for a request that matches, and returns it (null if none came). */
    public static Request await(Predicate<Request> match, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            for (Request request : requests) {
                if (match.test(request)) {
                    return request;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        byte[] raw = readAll(exchange.getRequestBody());
        Request request = new Request(host, exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), new String(raw, StandardCharsets.UTF_8));
        request.raw = raw;
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        requests.add(request);
        Reply reply;
        try {
            reply = route(request);
        } catch (Exception e) {
            reply = json(500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        exchange.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(Request r) throws Exception {
        String path = r.path;
        String hostName = r.host.substring(0, Math.max(r.host.indexOf('.'), 0));
        if (path.matches("/(videojson|secure)/\\w+\\.json")) {
            return videoJson(path.substring(path.lastIndexOf('/') + 1, path.length() - ".json".length()));
        }
        if (path.matches("/pptjson/\\w+\\.js")) {
            File ppt = new File(DATA, "ppt/" + path.substring("/pptjson/".length()));
            return ppt.isFile() ? json(200, read(ppt)) : json(404, "{\"code\":404}");
        }
        if (path.matches("/v2/video/\\w+/list")) {
            return videoList(r);
        }
        if (path.equals("/uc/services/rest") && "delVideoById".equals(r.params().get("method"))) {
            return deleteVideo(r.params());
        }
        if (path.matches("/v4/(vod|live)/save-elog")) {
            return elog(r);
        }
        if (path.matches("/service/v\\d/token(/create-child)?")) {
            return token(r.params());
        }
        if (path.matches("/sign/\\w+\\.key")) {
            return key(path.substring("/sign/".length(), path.length() - ".key".length()), r.params().get("token"));
        }
        if (hostName.endsWith("rtas") && path.equals("/v2/view")) {
            return viewLog(r.params());
        }
        if (hostName.endsWith("rtas") && path.equals("/qos")) {
            return json(200, "{\"code\":200}");
        }
        if (path.equals("/vod/play-progress")) {
            Integer cts = progress.get(r.params().get("videoPoolId") + "|" + r.params().get("viewerId"));
            return json(200, cts == null ? "{}" : "{\"cts\":" + cts + "}");
        }
        Reply transfer = downloadUpload(r);
        if (transfer != null) {
            return transfer;
        }
        File media = new File(DATA, "media/" + path.substring(path.lastIndexOf('/') + 1));
        if (path.matches(".*\\.(m3u8|ts|pts|mp4|aac|srt|jpg|png|zip)") && media.isFile()) {
            return new Reply(200, "application/octet-stream", Files.readAllBytes(media.toPath()));
        }
        for (Service service : SERVICES) {
            Reply reply = service.serve(this, r);
            if (reply != null) {
                return reply;
            }
        }
        return json(404, "{\"code\":404,\"message\":\"not found\"}");
    }

    /** A value of the account the server holds (userid, secret, readtoken, writetoken...). */
    public String account(String key) {
        return account.getProperty(key);
    }

    /** The video JSON, its body encoded as the native getData decodes it (Base64). */
    private Reply videoJson(String vid) throws IOException {
        File file = new File(DATA, "videos/" + vid + ".json");
        if (!file.isFile() || deletedVids.contains(vid)) {
            return json(200, "{\"code\":400,\"message\":\"video not found\"}");
        }
        String body = Base64.getEncoder().encodeToString(read(file).getBytes(StandardCharsets.UTF_8));
        return json(200, "{\"code\":200,\"body\":\"" + body + "\"}");
    }

    /** The account's videos, a page of them; the sign is SHA1(parameters + secret). */
    private Reply videoList(Request r) throws Exception {
        String signed = r.query.replaceFirst("^&", "");
        int signAt = signed.indexOf("&sign=");
        if (signAt < 0 || !sha1(signed.substring(0, signAt) + account.getProperty("secret"))
                .equals(signed.substring(signAt + "&sign=".length()))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
        }
        Map<String, String> p = r.params();
        if (!account.getProperty("userid").equals(p.get("userid"))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"user error\"}");
        }
        int size = Integer.parseInt(p.get("numPerPage"));
        int page = Integer.parseInt(p.get("pageNum"));
        List<String> vids = accountVids();
        StringBuilder data = new StringBuilder();
        for (int i = (page - 1) * size; i >= 0 && i < Math.min(vids.size(), page * size); i++) {
            String vid = vids.get(i);
            String video = read(new File(DATA, "videos/" + vid + ".json"));
            data.append(data.length() == 0 ? "" : ",").append("{\"vid\":\"").append(vid).append("\",")
                    .append(video.substring(video.indexOf('{') + 1, video.lastIndexOf('}'))).append('}');
        }
        return json(200, "{\"code\":200,\"status\":\"success\",\"data\":[" + data + "]}");
    }

    private Reply deleteVideo(Map<String, String> p) {
        String vid = p.get("vid");
        if (!account.getProperty("writetoken").equals(p.get("writetoken"))) {
            return json(200, "{\"error\":\"1001\",\"message\":\"writetoken error\"}");
        }
        if (vid == null || !accountVids().contains(vid)) {
            return json(200, "{\"error\":\"1002\",\"message\":\"video not found\"}");
        }
        deletedVids.add(vid);
        return json(200, "{\"error\":\"0\"}");
    }

    /** A log upload; the sign is MD5(secret + "ltype2timestamp" + ts + "userId" + uid + secret). */
    private Reply elog(Request r) throws Exception {
        Map<String, String> p = r.params();
        String secret = account.getProperty("elogSecret");
        String expected = r.path.contains("/vod/")
                ? md5(secret + "ltype2timestamp" + p.get("timestamp") + "userId" + p.get("userId") + secret)
                : md5(secret + "channelId" + multipart(r.body, "channelId") + "ltype52timestamp"
                + multipart(r.body, "timestamp") + secret);
        String sign = r.path.contains("/vod/") ? p.get("sign") : multipart(r.body, "sign");
        if (!expected.equals(sign)) {
            return json(403, "{\"code\":403,\"message\":\"sign error\"}");
        }
        return json(200, "{\"code\":200,\"status\":\"success\"}");
    }

    /**
     * A play token for a video of the account; the sign is SHA1(secret + concatenated + secret),
     * the parameters concatenated as the SDK does: extraParams, ts, userId, videoId, viewerId,
     * viewerName (each name followed by its value, empty ones left out).
     */
    private Reply token(Map<String, String> p) throws Exception {
        StringBuilder concated = new StringBuilder();
        for (String name : new String[]{"extraParams", "ts", "userId", "videoId", "viewerId", "viewerName"}) {
            if (p.get(name) != null && !p.get(name).isEmpty()) {
                concated.append(name).append(p.get(name));
            }
        }
        String secret = account.getProperty("secret");
        if (!sha1(secret + concated + secret).equals(p.get("sign"))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
        }
        String vid = p.get("videoId");
        if (!account.getProperty("userid").equals(p.get("userId")) || !accountVids().contains(vid)) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"video not found\"}");
        }
        String token = java.util.UUID.randomUUID().toString();
        tokens.put(token, vid);
        long now = System.currentTimeMillis();
        return json(200, "{\"code\":200,\"status\":\"success\",\"data\":{\"token\":\"" + token
                + "\",\"userId\":\"" + p.get("userId") + "\",\"videoId\":\"" + vid + "\",\"ttl\":600,"
                + "\"createdTime\":" + now + ",\"expiredTime\":" + (now + 600000) + "}}");
    }

    /** The key of a playlist "<videoPoolId>_<bitrate>", only with a token issued for that video. */
    private Reply key(String name, String token) throws IOException {
        String vid = token == null ? null : tokens.get(token);
        File key = new File(DATA, "media/" + name + ".key");
        if (vid == null || !name.startsWith(vid.substring(0, vid.lastIndexOf('_')) + "_") || !key.isFile()) {
            return new Reply(403, "text/plain", "forbidden".getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "application/octet-stream", Files.readAllBytes(key.toPath()));
    }

    /** A view log; the sign is MD5("rtas.net" + pid + vid + flow + pd + cts). Keeps the position. */
    private Reply viewLog(Map<String, String> p) throws Exception {
        if (!md5("rtas.net" + p.get("pid") + p.get("vid") + p.get("flow") + p.get("pd") + p.get("cts"))
                .equalsIgnoreCase(p.get("sign"))) {
            return json(403, "{\"code\":403,\"message\":\"sign error\"}");
        }
        String sid = p.get("sid") == null ? "" : p.get("sid");
        String viewer = new String(Base64.getUrlDecoder().decode(sid), StandardCharsets.UTF_8);
        String vid = p.get("vid");
        progress.put(vid.substring(0, vid.lastIndexOf('_')) + "|" + viewer, Integer.parseInt(p.get("cts")));
        return json(200, "{\"code\":200}");
    }

    // ===== Download and upload services ===============================================================

    /** Delay before each media reply (playlists, segments, files), for tests that stop a running download. */
    public static volatile long mediaDelayMillis = 0;
    /** Uploads by vid. */
    private final Map<String, Upload> uploads = new ConcurrentHashMap<>();

    private static class Upload {
        final String title;
        final long finalLength;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Upload(String title, long finalLength) {
            this.title = title;
            this.finalLength = finalLength;
        }
    }

    /** The bytes of the upload of a vid received so far, or null when no upload was created for it. */
    public static byte[] uploaded(String vid) {
        Upload upload = start().uploads.get(vid);
        if (upload == null) {
            return null;
        }
        synchronized (upload) {
            return upload.data.toByteArray();
        }
    }

    /** The title an upload was created with, or null. */
    public static String uploadTitle(String vid) {
        Upload upload = start().uploads.get(vid);
        return upload == null ? null : upload.title;
    }

    /** null when the request is none of the download and upload services. */
    private Reply downloadUpload(Request r) throws Exception {
        String path = r.path;
        if (path.equals("/v2/video/ppt/zip/exist")) {
            return pptZipExist(r);
        }
        if (path.equals("/uc/exam/get")) {
            File questions = new File(DATA, "questions/" + r.params().get("vid") + ".json");
            return json(200, questions.isFile() ? read(questions) : "[]");
        }
        if (path.startsWith("/files/")) {
            return upload(r, path.substring("/files/".length()));
        }
        File media = new File(DATA, "media/" + path.substring(path.lastIndexOf('/') + 1));
        if (path.matches(".*\\.(m3u8|ts|pts|mp4|aac|srt|jpg|png|zip)") && media.isFile()) {
            return media(r, media);
        }
        return null;
    }

    /**
     * The PPT zip of a video of the account: {"isExist":"Y","zipUrl":…} when data/ppt/<vid>.js and
     * media/<vid>_ppt.zip exist. The sign is SHA1("ptime=…&userid=…&vid=…" + secret), upper case;
     * with an appId (a child account) SHA1(secret + "appId…ptime…userid…vid…" + secret).
     */
    private Reply pptZipExist(Request r) throws Exception {
        Map<String, String> p = r.params();
        String signed = "ptime=" + p.get("ptime") + "&userid=" + p.get("userid") + "&vid=" + p.get("vid");
        if (p.get("appId") != null) {
            signed = account.getProperty("secret") + "appId" + p.get("appId") + "ptime" + p.get("ptime")
                    + "userid" + p.get("userid") + "vid" + p.get("vid");
        }
        if (!sha1(signed + account.getProperty("secret")).equals(p.get("sign"))) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"sign error\"}");
        }
        String vid = p.get("vid");
        if (!account.getProperty("userid").equals(p.get("userid")) || !accountVids().contains(vid)) {
            return json(200, "{\"code\":403,\"status\":\"error\",\"message\":\"video not found\"}");
        }
        if (!new File(DATA, "ppt/" + vid + ".js").isFile() || !new File(DATA, "media/" + vid + "_ppt.zip").isFile()) {
            return json(200, "{\"code\":200,\"status\":\"success\",\"data\":{\"isExist\":\"N\"}}");
        }
        return json(200, "{\"code\":200,\"status\":\"success\",\"data\":{\"isExist\":\"Y\",\"zipUrl\":"
                + "\"https://img.videocc.net/ppt/" + vid + "_ppt.zip\"}}");
    }

    /** A media file, from the byte a "Range: bytes=N-" asks (206), or whole (200). */
    private Reply media(Request r, File file) throws Exception {
        if (mediaDelayMillis > 0) {
            Thread.sleep(mediaDelayMillis);
        }
        byte[] all = Files.readAllBytes(file.toPath());
        String range = r.headers.get("range");
        if (range == null || !range.matches("bytes=\\d+-")) {
            return new Reply(200, "application/octet-stream", all);
        }
        int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
        if (from >= all.length) {
            Reply reply = new Reply(416, "text/plain", new byte[0]);
            reply.headers.put("Content-Range", "bytes */" + all.length);
            return reply;
        }
        Reply reply = new Reply(206, "application/octet-stream", Arrays.copyOfRange(all, from, all.length));
        reply.headers.put("Content-Range", "bytes " + from + "-" + (all.length - 1) + "/" + all.length);
        return reply;
    }

    /**
     * The resumable upload of upload.polyv.net:1080/files/. POST creates the upload of a vid of the
     * account: headers Final-Length, vid, userid, ts and hash = md5(ts + writetoken), the title in the
     * form; 201 with its Location. HEAD gives its Offset (404 if none). PATCH appends the body when its
     * Offset header is the upload's length (else 409 with the Offset).
     */
    private Reply upload(Request r, String vid) throws Exception {
        Map<String, String> h = r.headers;
        if (r.method.equals("POST") && vid.isEmpty()) {
            String userid = account.getProperty("userid");
            String length = h.get("final-length");
            if (!userid.equals(h.get("userid")) || h.get("vid") == null || length == null || !length.matches("\\d+")
                    || !h.get("vid").matches(userid + "[0-9a-f]{22}_" + userid.charAt(0))
                    || !md5(h.get("ts") + account.getProperty("writetoken")).equalsIgnoreCase(h.get("hash"))) {
                return json(403, "{\"code\":403,\"message\":\"hash error\"}");
            }
            uploads.putIfAbsent(h.get("vid"), new Upload(r.params().get("title"), Long.parseLong(length)));
            Reply reply = json(201, "");
            reply.headers.put("Location", "http://upload.polyv.net:1080/files/" + h.get("vid"));
            return reply;
        }
        Upload upload = uploads.get(vid);
        if (upload == null) {
            return r.method.equals("HEAD") ? new Reply(404, "text/plain", new byte[0])
                    : json(404, "{\"code\":404,\"message\":\"no upload\"}");
        }
        synchronized (upload) {
            Reply reply;
            if (r.method.equals("HEAD")) {
                reply = new Reply(200, "text/plain", new byte[0]);
            } else if (!r.method.equals("PATCH")) {
                reply = json(405, "{\"code\":405}");
            } else if (!String.valueOf(upload.data.size()).equals(h.get("offset"))) {
                reply = json(409, "{\"code\":409,\"message\":\"offset error\"}");
            } else if (upload.data.size() + r.raw.length > upload.finalLength) {
                reply = json(400, "{\"code\":400,\"message\":\"beyond Final-Length\"}");
            } else {
                upload.data.write(r.raw);
                reply = json(200, "{\"code\":200,\"vid\":\"" + vid + "\",\"offset\":" + upload.data.size()
                        + ",\"finished\":" + (upload.data.size() == upload.finalLength) + "}");
            }
            reply.headers.put("Offset", String.valueOf(upload.data.size()));
            return reply;
        }
    }

    // ===== end of download and upload services ========================================================

    private List<String> accountVids() {
        List<String> vids = new ArrayList<>();
        String[] names = new File(DATA, "videos").list();
        if (names != null) {
            java.util.Arrays.sort(names);
            for (String name : names) {
                String vid = name.replace(".json", "");
                if (vid.startsWith(account.getProperty("userid")) && !deletedVids.contains(vid)) {
                    vids.add(vid);
                }
            }
        }
        return vids;
    }

    private static String multipart(String body, String name) {
        String marker = "name=\"" + name + "\"";
        int at = body.indexOf(marker);
        if (at < 0) {
            return null;
        }
        int start = body.indexOf("\r\n\r\n", at) + 4;
        return body.substring(start, body.indexOf("\r\n", start));
    }

    static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (Exception e) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    public static Reply json(int code, String body) {
        return new Reply(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    public static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes()), true);
    }

    public static String md5(String text) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)), true);
    }

    private static String hex(byte[] bytes, boolean upper) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format(upper ? "%02X" : "%02x", b));
        }
        return sb.toString();
    }
}
