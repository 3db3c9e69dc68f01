/*
 * Sends one signed POST that changes a channel's access type (none, code or pay) and reports the
 * server's verdict to a listener. setAuthType builds the form body and an uppercase MD5 sign on
 * the calling thread. It then runs the request on a single-thread executor that is created when
 * needed. A pending-request counter, guarded by this object's monitor, decides when that executor
 * is shut down and dropped, so that a later call builds a fresh one.
 */
package com.easefun.polyvsdk.rtmp.chat.userinterface;

import android.net.Uri;
import android.text.TextUtils;

import com.easefun.polyvsdk.rtmp.chat.util.Md5Util;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvAuthTypeSetting {
    private String channels_setting_url = "http://api.live.example/v1/channelSetting/";
    private static final String INNER_APP_PARAM="YOUR_SIGN_SECRET";

    public static final String AUTHTYPE_NONE = "none";
    public static final String AUTHTYPE_CODE = "code";
    public static final String AUTHTYPE_PAY = "pay";

    // Single-thread executor for the POST request
    private ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Count of submitted tasks that have not finished yet; it is only read or changed while
     * holding this object's monitor.
     */
    private int pendingRequests;

    public interface SetAuthTypeListener {
        /**
         * @param success access状态
         */
        void status(boolean success);
    }

    public void setAuthType(final String channelId, String authtype, String code,
                            double price, final SetAuthTypeListener listener) {
        final String url = channels_setting_url + channelId;

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("authType=")
                .append(authtype)
                .append("&ptime=")
                .append(System.currentTimeMillis());

        // authCode is sent only for a non-null, non-empty code, and price only when it is above
        // zero, so a price of 0 or -1 is left out.
        if (!TextUtils.isEmpty(code)) {
            stringBuilder.append("&authCode=")
                    .append(Uri.encode(code));
        }

        if (price > 0) {
            stringBuilder.append("&price=")
                    .append(price);
        }

        // sign参数，来源值唯一验证
        String sign = Md5Util.getMd5(
                INNER_APP_PARAM+  "authType="+authtype+ "channelId=" + channelId+ INNER_APP_PARAM).toUpperCase();
        // The sign covers only authType and channelId. For authtype "code" and channel "42" the
        // hashed text is INNER_APP_PARAM + "authType=codechannelId=42" + INNER_APP_PARAM, so
        // ptime, authCode and price are not part of it.
        stringBuilder.append("&sign=").append(sign);

        synchronized (this) {
            if (executorService == null) {
                executorService = Executors.newSingleThreadExecutor();
            }
            pendingRequests++;
        }
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String str = NetUtil.with(url, "POST", 1, false, false).getData(stringBuilder.toString());
                if (listener != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        String status = jsonObject.optString("status");
                        // optString gives "" for a missing status, so that case counts as failure,
                        // like a reply that is not JSON. The listener runs on the executor thread.
                        if (status.equals("success")) {
                            listener.status(true);
                        } else {
                            listener.status(false);
                        }
                    } catch (JSONException e) {
                        listener.status(false);
                    }
                }
                synchronized (PolyvAuthTypeSetting.this) {
                    // Only the last outstanding task shuts the executor down. For example, two
                    // quick calls raise the count to 2, and only the second task to finish brings
                    // it to 0.
                    if (--pendingRequests == 0) {
                        executorService.shutdownNow();
                        executorService = null;
                    }
                }
            }
        });
    }
}
