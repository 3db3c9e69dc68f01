/*
 * Renames a channel with one signed POST and reports whether the server answered with status
 * success. updateTitle signs the raw title, URL-encodes it for the body and submits the request to
 * a single-thread executor. Each finished task shuts down the executor it ran on and clears the
 * field if that executor is still current, so a later call starts a new one.
 */
package com.easefun.polyvsdk.rtmp.chat.userinterface;

import com.easefun.polyvsdk.rtmp.chat.util.Md5Util;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvTitleUpdate {
    private String channels_update_url = "http://api.live.example/v1/channels/";
    private static final String INNER_APP_PARAM="YOUR_SIGN_SECRET";

    // Single-thread executor for the POST request
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    public interface UpdateListener {
        /**
         * @param success access状态
         */
        void status(boolean success);
    }

    /**
     * @param channelId channelId
     * @param newTitle 标题
     * @param updateListener 监听
     */
    public void updateTitle(final String channelId, String newTitle,
                            final UpdateListener updateListener) {
        final String url = channels_update_url + channelId + "/update";

        final StringBuilder stringBuilder = new StringBuilder();

        // sign参数，来源值唯一验证
        String sign = Md5Util.getMd5(INNER_APP_PARAM+ "channelId=" + channelId+  "name="+newTitle +INNER_APP_PARAM).toUpperCase();
        // The sign is computed over the title before encoding. A title "a b" is signed as "name=a
        // b" but sent as "name=a+b".
        String encodedTitle;
        try {
            encodedTitle = URLEncoder.encode(newTitle, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedTitle = newTitle;
        }
        stringBuilder.append("ptime=")
                .append(System.currentTimeMillis())
                .append("&name=")
                .append(encodedTitle)
                .append("&sign=").append(sign);
        // The null check, the submit and the clearing inside the task all hold this monitor, so a
        // call never submits to an executor that a finished task has already shut down.
        synchronized (this) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        final ExecutorService executor = executorService;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String str = NetUtil.with(url, "POST", 1, false, false).getData(stringBuilder.toString());
                if (updateListener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String status = jsonObject.optString("status");
                        if (status.equals("success")) {
                            updateListener.status(true);
                        } else {
                            updateListener.status(false);
                        }
                    } catch (JSONException e) {
                        updateListener.status(false);
                    }
                }
                synchronized (PolyvTitleUpdate.this) {
                    // shutdown, unlike shutdownNow, still lets tasks already queued on this
                    // executor run to the end.
                    executor.shutdown();
                    if (executorService == executor) {
                        executorService = null;
                    }
                }
            }
        });
        }
    }
}
