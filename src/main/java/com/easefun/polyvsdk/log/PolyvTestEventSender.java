/*
 * Reports a test event as a fire-and-forget HTTP GET whose query carries the play id, video id and
 * first exception line. sendTestEvent builds the URL on the caller's thread and queues the request
 * on this class's own single-thread executor, so requests go out one at a time in call order. The
 * response code is only logged.
 */
package com.easefun.polyvsdk.log;

import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 发送测试事件
 */
public class PolyvTestEventSender {
    public static final String TAG = PolyvTestEventSender.class.getSimpleName();

    /** 串行执行任务的线程池 */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * 发送异常事件
     *
     * @param playId        播放id
     * @param videoId       视频id
     * @param exceptionList 异常信息list，只取第一条异常信息
     */
    public static void sendTestEvent(String playId, String videoId, List<String> exceptionList) {
        // A null or empty list sends nothing. Only the first entry becomes desc, URL-encoded as
        // UTF-8 so spaces and line breaks in a stack trace fit in the query string; if encoding
        // throws, a fixed placeholder text is sent instead.
        if (exceptionList == null) {
            return;
        }
        String desc = "";
        if (exceptionList.size() > 0) {
            try {
                desc = URLEncoder.encode(exceptionList.get(0), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                desc = "url encoder error";
            }
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("http://telemetry.example/test_event").append("?pid=").append(playId)
                    .append("&vid=").append(videoId).append("&desc=").append(desc);
            sendGetRequest(urlBuilder.toString());
        }
    }

    /**
     * 发送get请求
     *
     * @param url 请求地址
     */
    private static void sendGetRequest(final String url) {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connect and read are each limited to 10 seconds, so a stalled request holds
                    // the single worker, and every request queued behind it, for at most about
                    // that long per phase.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.addRequestProperty("User-Agent", "polyv-android-sdk2.2.0-20171212");
                    conn.connect();
                    // getResponseCode sends the request and waits for the status. The body is
                    // never read, and failures are logged rather than rethrown, so callers receive
                    // nothing back.
                    int responseCode = conn.getResponseCode();
                    Log.d(TAG, url + " responseCode = " + responseCode);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }
}
