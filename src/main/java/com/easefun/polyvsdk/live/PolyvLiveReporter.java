/*
 * Reports live-stream quality events (load time, buffering, errors, advert plays) as GET requests
 * whose path word is followed by a query string. common supplies the parameters every report
 * shares, and encode URL-encodes each text value as UTF-8, turning null into "". send queues each
 * URL on one static background thread, so requests go out one at a time in call order, and only
 * the response code or the exception is logged.
 */
package com.easefun.polyvsdk.live;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 直播的质量上报：加载时长、缓冲时长、错误、广告播放。每条一个GET请求，在后台线程依次发送，结果只记录日志
 * （调用方包括播放器在主线程的回调）。
 */
public class PolyvLiveReporter {
    private static final String TAG = PolyvLiveReporter.class.getSimpleName();
    private static final String APIURL = "http://stats.example/v1/live/";
    /**
     * This is a single thread, so a slow or hanging request delays the reports behind it, each
     * bounded by the 10 s timeouts below.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * It is made once when the class loads, as a random UUID with its hyphens removed, so it stays
     * the same for the whole process.
     */
    private static final String session = UUID.randomUUID().toString().replace("-", "");

    /**
     * @return the id of this app run's viewing session, the same for every report
     */
    public static String getSession() {
        return session;
    }

    /**
     * @return a new id for one report
     */
    public static String createReportId() {
        return PolyvLiveSDKUtil.getPid();
    }

    /**
     * @param loadTime 从开始请求频道信息到播放器准备好的毫秒数
     */
    public static void reportLoadTime(String pid, String uid, String cid, int loadTime, String param1, String session) {
        send(new StringBuilder("loading").append(common(pid, uid, cid, param1, session))
                .append("&time=").append(loadTime));
    }

    /**
     * @param bufferTime 一次卡顿缓冲的毫秒数
     */
    public static void reportBufferTime(String pid, String uid, String cid, int bufferTime, String param1, String session) {
        send(new StringBuilder("buffer").append(common(pid, uid, cid, param1, session))
                .append("&time=").append(bufferTime));
    }

    public static void reportError(String pid, String uid, String cid, String errorType, String errorMsg, String param1,
                                   String uri, String param2, String session) {
        send(new StringBuilder("error").append(common(pid, uid, cid, param1, session))
                .append("&error_type=").append(encode(errorType))
                .append("&error_msg=").append(encode(errorMsg))
                .append("&uri=").append(encode(uri))
                .append("&param2=").append(encode(param2)));
    }

    /**
     * @param position 广告播放到的位置（毫秒）
     * @param duration 广告时长（秒）
     */
    public static void reportAdvertPlay(String pid, String uid, String cid, String url, int position, int duration,
                                        String param1, String reportId) {
        // Adverts send the report id in the session_id field that other reports fill with the
        // session.
        send(new StringBuilder("advert").append(common(pid, uid, cid, param1, reportId))
                .append("&url=").append(encode(url))
                .append("&position=").append(position)
                .append("&duration=").append(duration));
    }

    private static String common(String pid, String uid, String cid, String param1, String session) {
        // Each value is encoded, so a pid of "a b" is sent as "a+b".
        return "?pid=" + encode(pid) + "&uid=" + encode(uid) + "&cid=" + encode(cid) + "&param1=" + encode(param1)
                + "&session_id=" + encode(session) + "&pn=android&pv=2.2.1-20171226";
    }

    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch branch does not
            // run in practice.
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static void send(final CharSequence pathAndQuery) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The URL is assembled on the worker thread, not on the caller's thread.
                String url = APIURL + pathAndQuery;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10 * 1000);
                    conn.setReadTimeout(10 * 1000);
                    conn.setRequestMethod("GET");
                    conn.addRequestProperty("User-Agent", com.easefun.polyvsdk.live.util.UserAgent.getUserAgent());
                    // getResponseCode sends the request and waits for the status line, and the
                    // response body is never read.
                    Log.d(TAG, url + " responseCode = " + conn.getResponseCode());
                    conn.disconnect();
                } catch (IOException e) {
                    // A failed request is only logged and never retried, and the connection is
                    // released if it was opened.
                    Log.e(TAG, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
