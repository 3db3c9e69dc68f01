/*
 * Sets a live channel's viewer authorization type by POSTing a form-encoded, signed parameter
 * string and reporting the outcome through a listener. setAuthType builds the parameters and
 * signature on the caller's thread, then submits the network call to a single-thread executor.
 * Each finished task shuts down the executor and clears the field under this object's lock, so the
 * next call creates a fresh one.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface;

import android.text.TextUtils;

import com.easefun.polyvsdk.rtmp.core.userinterface.net.HttpClient;
import com.easefun.polyvsdk.rtmp.core.userinterface.net.SignUtils;
import com.easefun.polyvsdk.rtmp.core.userinterface.listener.SetAuthTypeListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvAuthTypeSetting {
    private String channels_setting_url = "https://api.polyv.net/live/v1/channelSetting/";
    /**
     * Placed at both ends of the string that is signed in setAuthType.
     */
    private static final String INNER_APP_PARAM = "APPCHANNELSET";

    /**
     * Values meant for authType; setAuthType sends whatever string it receives without checking it
     * against these.
     */
    public static final String AUTHTYPE_NONE = "none";
    public static final String AUTHTYPE_CODE = "code";
    public static final String AUTHTYPE_PAY = "pay";

    /**
     * Set to null by each finished task and recreated lazily in setAuthType; every read and write
     * of it after construction holds this object's lock.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * authCode is URL-encoded and sent only when non-empty, and price is sent only when above
     * zero, so 0 or a negative price leaves it out. listener may be null; when given it is called
     * on the worker thread, with true only when the reply is JSON whose status is success, and
     * false for any other status or unparseable text.
     */
    public void setAuthType(String channelId, String authType, String authCode, double price, SetAuthTypeListener listener) {
        final String url = channels_setting_url + channelId;
        final long time = System.currentTimeMillis();
        final StringBuilder params = new StringBuilder();
        params.append("authType=").append(authType).append("&ptime=").append(time);
        if (!TextUtils.isEmpty(authCode)) {
            params.append("&authCode=").append(encode(authCode));
        }
        if (price > 0) {
            params.append("&price=").append(price);
        }
        // Only authType and channelId are signed. Example: authType code on channel 123 signs
        // APPCHANNELSET, then authType=code, then channelId=123, then APPCHANNELSET.
        String strSign = INNER_APP_PARAM + "authType=" + authType + "channelId=" + channelId + INNER_APP_PARAM;
        String sign = SignUtils.sign(strSign).toUpperCase();
        params.append("&sign=").append(sign);

        // The null check, creation and capture share one lock with the task's cleanup, so a call
        // never submits to an executor that a finishing task has already shut down.
        synchronized (this) {
        if (executorService == null) {
            executorService = Executors.newSingleThreadExecutor();
        }
        final ExecutorService executor = executorService;
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String response = HttpClient.create(url, "POST", 1, false, false).execute(params.toString());
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.optString("status").equals("success")) {
                            listener.status(true);
                        } else {
                            listener.status(false);
                        }
                    } catch (JSONException e) {
                        listener.status(false);
                    }
                }
                // shutdown still lets tasks already queued on this executor run; the field is
                // cleared only while it still refers to this executor.
                synchronized (PolyvAuthTypeSetting.this) {
                    executor.shutdown();
                    if (executorService == executor) {
                        executorService = null;
                    }
                }
            }
        });
        }
    }

    /**
     * Returns the raw value if UTF-8 is reported as unsupported.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
