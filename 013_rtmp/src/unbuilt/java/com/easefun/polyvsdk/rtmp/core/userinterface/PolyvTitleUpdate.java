/*
 * Posts a new channel name to the channel update endpoint as a form body signed by SignUtils, on a
 * single-thread executor. Each worker task shuts down the executor it ran on and clears the field
 * when that executor is still current, so the next call builds a new one. The synchronized method
 * and the task's synchronized block share this object's monitor, so the executor field is never
 * read while it is being cleared.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface;

import com.easefun.polyvsdk.rtmp.core.userinterface.net.HttpClient;
import com.easefun.polyvsdk.rtmp.core.userinterface.net.SignUtils;
import com.easefun.polyvsdk.rtmp.core.userinterface.listener.TitleUpdateListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvTitleUpdate {
    private String channels_update_url = "https://api.polyv.net/live/v1/channels/";
    private static final String INNER_APP_PARAM = "APPCHANNELSET";
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Posts the new channel name. The listener runs on the executor thread and gets true only when
     * the JSON status is "success".
     */
    public synchronized void updateTitle(String channelId, String title, TitleUpdateListener updateListener) {
        final String url = channels_update_url + channelId + "/update";
        final long time = System.currentTimeMillis();
        final StringBuilder params = new StringBuilder();
        // The sign covers channelId and name, wrapped by INNER_APP_PARAM. Channel "123" with title
        // "Live" gives "APPCHANNELSETchannelId=123name=LiveAPPCHANNELSET". ptime is not signed.
        String strSign = INNER_APP_PARAM + "channelId=" + channelId + "name=" + title + INNER_APP_PARAM;
        // The signed text uses the raw title, while the body carries the URL-encoded one.
        String sign = SignUtils.sign(strSign).toUpperCase();
        String encodedTitle;
        try {
            // URLEncoder turns a space into a plus sign, so the title "My Live" is sent as
            // "My+Live".
            encodedTitle = URLEncoder.encode(title, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw title is not
            // expected to run.
            encodedTitle = title;
        }
        params.append("ptime=").append(time).append("&name=").append(encodedTitle).append("&sign=").append(sign);
        final TitleUpdateListener myTitleUpdateListener = updateListener;

        // The worker task nulls the executor when it finishes, so the next update needs a new one.
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        // The task shuts down this local reference, so it stops the executor it ran on even if the
        // field has changed by then.
        final ExecutorService executor = executorService;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String response = HttpClient.
                        create(url, "POST", 1, false, false).execute(params.toString());
                // A null listener means the response is read but ignored.
                if (updateListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // optString returns an empty string when status is missing, so a reply
                        // with no status reports false.
                        if (jsonObject.optString("status").equals("success")) {
                            myTitleUpdateListener.status(true);
                        } else {
                            myTitleUpdateListener.status(false);
                        }
                    } catch (JSONException e) {
                        myTitleUpdateListener.status(false);
                    }
                }
                // shutdown still lets tasks already queued on this executor run, so a second
                // update submitted before this point still completes.
                synchronized (PolyvTitleUpdate.this) {
                    executor.shutdown();
                    // The identity check leaves a newer executor in place.
                    if (executorService == executor) {
                        executorService = null;
                    }
                }
            }
        });
    }

}
