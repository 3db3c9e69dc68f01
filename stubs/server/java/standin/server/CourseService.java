package standin.server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static standin.server.StandInServer.json;

/**
 * Stand-in of the course platform's HTTP service (https://demo.vlms.cn/, the SDK's
 * ApiConstants.POLYV_VLMS_URL), for tests and the example: the calls of the SDK's Retrofit interface
 * sub.auxilliary.PolyvVlmsApi, served from data/courses/courses.json (apps, users, courses in the
 * shape of sub.vlms.entity.PolyvVlmsCoursesInfo, lessons by course id, the first questions and
 * answers). Parameters come in the query or, for POST, in a JSON body. Replies are
 * {"code":200,"status":"success","data":…}, refusals {"code":4xx,"status":"error","message":…} with
 * that HTTP status.
 * <ul>
 * <li>GET oauth2/authorize?app_id&amp;app_secret: a new access_token and refresh_token for a known app;
 * GET oauth2/refresh_token?refresh_token: a new pair, the old access token no longer valid.</li>
 * <li>Every api/ call needs a valid access_token (else 401): POST api/login {username, password}: the
 * user without its password (403 on a wrong password); GET api/courses?page&amp;pageSize (1, 10):
 * {pageNumber, pageSize, totalItems, contents}; GET api/course/{courseId}: the course (404 if
 * unknown); GET api/curriculum?courseId: its lessons; POST api/myorder {userId, courseId}: the order,
 * kept; GET api/question?courseId, api/answer?questionId: the list; POST api/question {courseId,
 * userId, content}, api/answer {questionId, userId, content}: the new item, kept in memory.</li>
 * </ul>
 */
public class CourseService implements StandInServer.Service {
    private static final File FILE = new File(System.getProperty("standin.data", "stubs/server/data"), "courses/courses.json");
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>(); // access token -> app id
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>(); // refresh token -> access token
    private static JSONObject data;
    private static JSONArray orders, questions, answers;

    static synchronized void reset() {
        try {
            data = new JSONObject(new String(Files.readAllBytes(FILE.toPath()), StandardCharsets.UTF_8));
            questions = data.getJSONArray("questions");
            answers = data.getJSONArray("answers");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        accessTokens.clear();
        refreshTokens.clear();
        orders = new JSONArray();
    }

    @Override
    public synchronized StandInServer.Reply serve(StandInServer server, StandInServer.Request r) throws Exception {
        if (!r.host.equals("demo.vlms.cn")) {
            return null;
        }
        if (data == null) {
            reset();
        }
        Map<String, String> p = StandInServer.parse(r.query);
        if (r.body.trim().startsWith("{")) {
            JSONObject body = new JSONObject(r.body);
            for (java.util.Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                p.put(key, body.get(key).toString());
            }
        }
        if (r.path.equals("/oauth2/authorize")) {
            JSONObject app = find("apps", "appId", p.get("app_id"));
            return app == null || !app.getString("appSecret").equals(p.get("app_secret"))
                    ? error(401, "unknown app") : issue(p.get("app_id"));
        }
        if (r.path.equals("/oauth2/refresh_token")) {
            String old = p.get("refresh_token") == null ? null : refreshTokens.remove(p.get("refresh_token"));
            return old == null ? error(401, "invalid refresh token") : issue(accessTokens.remove(old));
        }
        if (p.get("access_token") == null || !accessTokens.containsKey(p.get("access_token"))) {
            return error(401, "invalid access token");
        }
        boolean post = r.method.equals("POST");
        if (r.path.equals("/api/login") && post) {
            JSONObject user = find("users", "username", p.get("username"));
            if (user == null || !user.getString("password").equals(p.get("password"))) {
                return error(403, "wrong user name or password");
            }
            return ok(new JSONObject(user, new String[]{"userId", "username", "nickname"}));
        }
        if (r.path.equals("/api/courses")) {
            int page = Integer.parseInt(p.getOrDefault("page", "1")), size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
            JSONArray all = data.getJSONArray("courses"), contents = new JSONArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(all.length(), page * size); i++) {
                contents.put(all.get(i));
            }
            return ok(new JSONObject().put("pageNumber", page).put("pageSize", size)
                    .put("totalItems", all.length()).put("contents", contents));
        }
        String courseId = r.path.startsWith("/api/course/") ? r.path.substring("/api/course/".length()) : p.get("courseId");
        JSONObject course = find("courses", "courseId", courseId);
        if (r.path.startsWith("/api/course/") || r.path.equals("/api/curriculum")) {
            return course == null ? error(404, "course not found")
                    : ok(r.path.equals("/api/curriculum") ? data.getJSONObject("curriculum").optJSONArray(courseId) : course);
        }
        if (r.path.equals("/api/myorder") && post) {
            if (course == null || find("users", "userId", p.get("userId")) == null) {
                return error(404, "course or user not found");
            }
            return ok(add(orders, "orderId", new JSONObject().put("userId", p.get("userId")).put("courseId", course.get("courseId"))
                    .put("price", course.get("price")).put("status", course.getString("isFree").equals("Y") ? "PAID" : "UNPAID")));
        }
        boolean onQuestion = r.path.equals("/api/question");
        if (onQuestion || r.path.equals("/api/answer")) {
            JSONArray list = onQuestion ? questions : answers;
            String parentKey = onQuestion ? "courseId" : "questionId";
            JSONObject parent = onQuestion ? course : find(questions, "questionId", p.get("questionId"));
            if (parent == null) {
                return error(404, onQuestion ? "course not found" : "question not found");
            }
            if (!post) {
                JSONArray found = new JSONArray();
                for (int i = 0; i < list.length(); i++) {
                    if (list.getJSONObject(i).get(parentKey).equals(parent.get(parentKey))) {
                        found.put(list.get(i));
                    }
                }
                return ok(found);
            }
            if (p.get("userId") == null || p.get("content") == null || p.get("content").trim().isEmpty()) {
                return error(400, "userId and content are needed");
            }
            return ok(add(list, onQuestion ? "questionId" : "answerId", new JSONObject().put(parentKey, parent.get(parentKey))
                    .put("userId", p.get("userId")).put("content", p.get("content"))));
        }
        return error(404, "not found");
    }

    private static StandInServer.Reply issue(String appId) throws Exception {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        accessTokens.put(access, appId);
        refreshTokens.put(refresh, access);
        return ok(new JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", 7200));
    }

    private static JSONObject add(JSONArray list, String idKey, JSONObject item) throws Exception {
        list.put(item.put(idKey, list.length() + 1).put("createdTime", System.currentTimeMillis()));
        return item;
    }

    private static JSONObject find(String listName, String key, String value) throws Exception {
        return find(data.getJSONArray(listName), key, value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).get(key)).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    private static StandInServer.Reply ok(Object data) throws Exception {
        return json(200, new JSONObject().put("code", 200).put("status", "success").put("data", data).toString());
    }

    private static StandInServer.Reply error(int code, String message) throws Exception {
        return json(code, new JSONObject().put("code", code).put("status", "error").put("message", message).toString());
    }
}
