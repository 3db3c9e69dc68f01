package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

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
 * (https, with the certificate that the build makes) and port 80 (http). The hosts file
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

    public static class Request {
        public final String host, method, path, query, body;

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

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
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
        for (HttpServer server : new HttpServer[]{https, http}) {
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
        requests.add(request);
        Reply reply;
        try {
            reply = route(request);
        } catch (Exception e) {
            reply = json(500, "{\"code\":500,\"message\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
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
        if (hostName.endsWith("rtas") && (path.equals("/qos") || path.equals("/v2/view"))) {
            return json(200, "{\"code\":200}");
        }
        return json(404, "{\"code\":404,\"message\":\"not found\"}");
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

    private static Reply json(int code, String body) {
        return new Reply(code, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }

    static String sha1(String text) throws Exception {
        return hex(MessageDigest.getInstance("SHA-1").digest(text.getBytes()), true);
    }

    static String md5(String text) throws Exception {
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
