/*
 * Sends test events to a telemetry endpoint, one GET per event, with pid and the URL-encoded event
 * as query parameters. Requests are queued on a shared single-thread executor, so they run one at
 * a time, in submission order, off the caller's thread. Results are only logged.
 */
package com.easefun.polyvsdk.live.eventreport;

import android.util.Log;

import com.easefun.polyvsdk.live.PolyvLiveSDKUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件上报
 */

public class EventReporter {

    public static final String logTag = EventReporter.class.getSimpleName();

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static void sendTestEvents(final String pid, List<String> eventList) {
        for (String event : eventList) {
            // If encoding fails, a fixed text is sent as desc, so the event still produces a
            // request.
            String encodedEvent = "";
            try {
                encodedEvent = URLEncoder.encode(event, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                encodedEvent = "url encoder error";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("http://telemetry.example/test_event").append("?");
            sb.append("pid=").append(pid);
            sb.append("&").append("desc=").append(encodedEvent);
            fetchUrlInBackground(sb.toString());
        }
    }

    private static void fetchUrlInBackground(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                // Connect and read each time out after 10000 ms, and the response code is only
                // logged. An IOException from any step is logged rather than thrown, so one failed
                // request does not stop later queued ones.
                try {
                    urlConnection = (HttpURLConnection) new URL(url).openConnection();
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();
                    int responseCode = urlConnection.getResponseCode();
                    Log.d(logTag, String.format("%s responseCode=%d", url, responseCode));
                } catch (IOException e) {
                    Log.e(logTag, PolyvLiveSDKUtil.getExceptionFullMessage(e, -1));
                } finally {
                    // The null check covers an exception thrown before openConnection returned.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        });
    }
}
