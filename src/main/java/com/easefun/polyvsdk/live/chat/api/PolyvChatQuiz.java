/*
 * Asks the channel service whether a channel has a quiz. hasQuiz signs the query with a timestamp
 * and MD5 and issues a GET through the inherited init and getData. It reports the boolean data
 * field to the listener, or reports a failure with the service message.
 */
package com.easefun.polyvsdk.live.chat.api;

import com.easefun.polyvsdk.live.chat.api.listener.PolyvChatQuizListener;
import com.easefun.polyvsdk.live.chat.util.Md5Util;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import org.json.JSONObject;

public class PolyvChatQuiz extends NetUtilApiH1 {
    /**
     * Codes handed to getData for its own failure reports. Index 5 is the code this class reports
     * when the response body carries a non-200 code.
     */
    private static final int[] failCodes = new int[]{
            12001,
            12002,
            12003,
            12004,
            12005,
            12005
    };
    private static final String APIURL = "http://live-service.example/live/v2/channels/has-quiz?%s";

    public void hasQuiz(String channelId, PolyvChatQuizListener listener) {
        hasQuiz(channelId, 1, listener);
    }

    public void hasQuiz(String channelId, int count, final PolyvChatQuizListener listener) {
        long timestamp = System.currentTimeMillis();
        // The key string sits at both ends, with each parameter name followed by its value. For
        // example, channel 123 at timestamp 1700 gives key + "channelId123timestamp1700" + key,
        // which is hashed and upper-cased below.
        String sign = "YOUR_API_SIGN_SECRET" + "channelId" + channelId + "timestamp" + timestamp + "YOUR_API_SIGN_SECRET";
        sign = Md5Util.getMd5(sign).toUpperCase();
        String params = "channelId=" + channelId + "&" + "timestamp=" + timestamp + "&" + "sign=" + sign;
        init(String.format(APIURL, params), "GET", count, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String data) throws Exception {
                final JSONObject jsonObject = new JSONObject(data);
                int code = jsonObject.optInt("code");
                // A successful request can still carry an error code in the JSON body, so anything
                // other than 200 becomes a failure.
                if (code != 200) {
                    String message = jsonObject.optString("message");
                    callOnFail(listener, message, failCodes[5]);
                    return;
                }
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        listener.success(jsonObject.optBoolean("data"));
                    }
                });
            }
        }, failCodes);
    }
}
