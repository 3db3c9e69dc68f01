/*
 * Asks the live service whether a channel may be watched and reports the canWatch flag and error
 * code from the JSON reply. The error codes are string constants, and getTips maps each one to a
 * readable description, with any other value falling back to an unknown-error text.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveRestrictListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import org.json.JSONObject;

/**
 * 请求直播可播放情况<br/>
 */
public class PolyvLiveRestrict extends NetUtilApiH1 {

    /**
     * userId fills the uid parameter and channelId the vid parameter.
     */
    private static final String APIURL = "https://live.polyv.net/service/v2/restrict.json?uid=%s&vid=%s";
    /**
     * Filled with 14001 to 14005 in the static block and passed to the fetch helper with each
     * request.
     */
    private static final int[] failCodes  = new int[5];
    static {
        failCodes[0] = 14001;
        failCodes[1] = 14002;
        failCodes[2] = 14003;
        failCodes[3] = 14004;
        failCodes[4] = 14005;
    }

    public static final String ERRORCODE_1     = "LIVE-#001";
    public static final String ERRORCODE_2     = "LIVE-#002";
    public static final String ERRORCODE_3     = "LIVE-#003";
    public static final String ERRORCODE_4     = "LIVE-#004";
    public static final String ERRORCODE_5     = "LIVE-#005";
    public static final String ERRORCODE_6     = "LIVE-#006";
    public static final String ERRORCODE_7     = "LIVE-#007";
    public static final String ERRORCODE_8     = "LIVE-#008";
    public static final String ERRORCODE_9     = "LIVE-#009";
    public static final String ERRORCODE_10    = "LIVE-#010";
    public static final String ERRORCODE_11    = "LIVE-#011";
    public static final String ERRORCODE_12    = "LIVE-#012";
    public static final String ERRORCODE_13    = "LIVE-#013";

    /**
     * 获取调用错误码描述
     *
     * @param errorCode
     * @return
     */
    public String getTips(String errorCode) {
        // Switching on a String throws NullPointerException when errorCode is null; an empty
        // string, such as the one returned when the reply had no errorCode, reaches the default
        // branch.
        switch (errorCode) {
        case ERRORCODE_1:
            return "传入的参数非法";
        case ERRORCODE_2:
            return "用户状态异常";
        case ERRORCODE_3:
            return "服务已过期";
        case ERRORCODE_4:
            return "直播频道不存在或已关闭";
        case ERRORCODE_5:
            return "直播可用分钟数不足";
        case ERRORCODE_6:
            return "已达到最大同时在线观看人数";
        case ERRORCODE_7:
            return "网站白名单限制";
        case ERRORCODE_8:
            return "网站黑名单限制";
        case ERRORCODE_9:
            return "地区白名单限制";
        case ERRORCODE_10:
            return "地区黑名单限制";
        case ERRORCODE_11:
            return "json加载失败/解析错误";
        case ERRORCODE_12:
            return "授权加载失败/解析错误/不通过";
        case ERRORCODE_13:
            return "服务器禁止播放";
        default:
            return "未知错误";
        }
    }

    /**
     * 请求直播可播放情况
     *
     * @param userId
     * @param channelId
     */
    public void getLiveRestrict(String userId, String channelId, PolyvLiveRestrictListener listener) {
        // Uses a reconnect count of 1.
        getLiveRestrict(userId, channelId, 1, listener);
    }

    /**
     * 请求直播可播放情况
     *
     * @param userId
     * @param channelId
     * @param reconnectCount 重新请求的次数
     */
    public void getLiveRestrict(String userId, String channelId, int reconnectCount, final PolyvLiveRestrictListener listener) {
        String url = String.format(APIURL, userId, channelId);
        init(url, "GET", reconnectCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String string) throws Exception {
                final JSONObject jsonObject = new JSONObject(string);
                // optBoolean yields false when canWatch is missing or cannot be read as a boolean,
                // and optString yields an empty string when errorCode is missing, so a bare reply
                // reports not watchable with an empty code.
                final boolean canWatch = jsonObject.optBoolean("canWatch");
                final String errorCode = jsonObject.optString("errorCode");
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        listener.success(canWatch, errorCode);
                    }
                });
            }
        }, failCodes);
    }
}
