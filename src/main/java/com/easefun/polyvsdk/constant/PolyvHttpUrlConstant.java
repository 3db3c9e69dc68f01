/*
 * Holds the HTTPS endpoints as constants, most of them format strings whose %s slot is left for
 * the caller to fill. HTTPS_URL_HLS2_TOKEN is the one mutable entry. updateHttpsUrlHls2Token
 * rewrites its host in place while keeping the scheme and path, and a null host, an unchanged host
 * or a parse failure leaves it untouched.
 */
package com.easefun.polyvsdk.constant;

import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.net.URL;

public class PolyvHttpUrlConstant {
    public static final String HTTPS_URL_PLAYER_POLYV_VIDEO_JSON = "https://player.polyv.net/videojson/%s.json";
    public static final String HTTPS_URL_V3POLYV_VIDEO_JSON = "https://v3.polyv.net/secure/%s.json";
    public static final String HTTPS_URL_PLAYER_POLYV_VIDEO_SECURE = "https://player.polyv.net/secure/%s.json";
    public static final String HTTPS_URL_V3POLYV_VIDEO_SECURE = "https://v3.polyv.net/secure/%s.json";

    public static final String HTTPS_URL_HLS_TOKEN = "https://hls.videocc.net/service/v1/token";
    // host may be replaced at runtime by updateHttpsUrlHls2Token
    public static String HTTPS_URL_HLS2_TOKEN = "https://hls2.videocc.net/service/v1/token";
    public static final String HTTPS_URL_HLS_CHILD_TOKEN = "https://hls.videocc.net/service/v2/token/create-child";

    public static final String HTTPS_URL_QUESTION = "https://v.polyv.net/uc/exam/get?vid=%s";
    public static final String HTTPS_URL_POST_STATISTICS = "https://v.polyv.net/uc/examlog/save";

    public static final String HTTPS_URL_QOS = "https://prtas.videocc.net/qos%s";
    public static final String HTTPS_URL_VIEW_LOG = "https://prtas.videocc.net/v2/view%s";
    public static final String HTTPS_URL_LIVE_VIEW_LOG = "https://rtas.videocc.net/v2/view%s";
    public static final String HTTPS_URL_VOD_ELOG = "https://elog.polyv.net/v4/vod/save-elog";
    public static final String HTTPS_URL_LIVE_ELOG = "https://elog.polyv.net/v4/live/save-elog";

    public static final String HTTPS_URL_PPT_ZIP = "https://api.polyv.net/v2/video/ppt/zip/exist%s";
    public static final String HTTPS_URL_PPT_JS = "https://player.polyv.net/pptjson/%s.js";

    public static final String HTTPS_URL_CAST_SIGN = "https://hls.videocc.net/sign/%s.key";


    public static void updateHttpsUrlHls2Token(String hls2DynamicHost) {
        if (hls2DynamicHost == null) return;
        try {
            // Parsing the current value, not a fixed default, means a second call swaps out the
            // host set by the first; a value that fails to parse is logged by the catch below and
            // left as it is.
            URL url = new URL(HTTPS_URL_HLS2_TOKEN);
            String hlsToken2HostOrigin = url.getHost();
            if (hlsToken2HostOrigin == null) return;
            if (hlsToken2HostOrigin.equals(hls2DynamicHost)) return;
            // String.replace swaps every occurrence of the old host text. For example, replacing
            // the default hls2 host with a host h gives the same scheme followed by h and the
            // unchanged /service/v1/token path.
            HTTPS_URL_HLS2_TOKEN = HTTPS_URL_HLS2_TOKEN.replace(hlsToken2HostOrigin,
                hls2DynamicHost);
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
        }
    }
}
