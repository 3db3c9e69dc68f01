/*
 * Reports a list of error messages to a test-event endpoint, one HTTP GET per message.
 * sendExceptionListToTestEvent builds a request URL for each message and passes it to
 * sendHttpRequest. That method queues the request on a shared single-thread executor, so the
 * caller returns at once and requests run one after another in the order they were submitted.
 */
package com.easefun.polyvsdk.log;

import android.util.Log;

import com.easefun.polyvsdk.SDKUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvTestEvent {
    public final static String TAG = PolyvTestEvent.class.getSimpleName();

    /**
     * One worker thread is shared by every call, so requests never overlap.
     */
    private final static ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * 发送请求
     *
     * @param pid
     * @param exceptionList
     */
    public static void sendExceptionListToTestEvent(String pid, List<String> exceptionList) {

        for (String exceptionMsg : exceptionList) {
            String message = "";
            try {
                // The message is URL-encoded as UTF-8 so spaces or ampersands in it cannot break
                // the query string. If encoding fails, a fixed text is sent instead so the entry
                // is still reported. The pid is appended without encoding.
                message = URLEncoder.encode(exceptionMsg, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                message = "url encoder error";
            }

            StringBuilder requestUrl = new StringBuilder();
            requestUrl.append("http://test-event.example/test_event")
                    .append("?pid=")
                    .append(pid)
                    .append("&desc=")
                    .append(message);

            sendHttpRequest(requestUrl.toString());
        }
    }

    private static void sendHttpRequest(final String urlStr) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    URL url = new URL(urlStr);
                    conn = (HttpURLConnection) url.openConnection();
                    // Both timeouts are 10 seconds. The response code is only logged, failures are
                    // logged and not rethrown, and the connection is released in finally whatever
                    // the outcome.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("GET");
                    conn.connect();
                    int code = conn.getResponseCode();
                    Log.d(TAG, String.format("%s responseCode=%d", urlStr, code));
                } catch (MalformedURLException e) {
                    Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                } catch (IOException e) {
                    Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

}
