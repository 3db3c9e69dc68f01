/*
 * Reports playback quality events (loading time, buffering time and errors) to a statistics
 * service by building a query string and sending it in the background. Each public overload fills
 * in default trailing parameters and delegates to a private builder. The builder turns null params
 * into "", URL-encodes the free-text values through urlEncoder, reads the user id and viewer id
 * from the PolyvSDKClient singleton, and queues the request. One single-thread executor sends the
 * queued requests one at a time in submission order. The outcome is only logged and never returned
 * to the caller.
 */
package com.easefun.polyvsdk;

import android.text.TextUtils;

import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 系统质量监控(数据统计)
 */
public class PolyvQOSAnalytics {
    /**
     * Log tag used when reporting whether each background send succeeded or failed.
     */
    private static final String TAG = "PolyvQOSAnalytics";
    /**
     * 异步任务，用来将统计信息发到服务器
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * 可由用户自定义的参数
     */
    private static String qOSAnalyticsParam = "";

    /**
     * Error names that callers can pass as the error argument of error(); they are appended to the
     * query as given.
     */
    public static final String LOAD_VIDEO_FAILURE = "load_video_failure";
    public static final String LOAD_VIDEOJSON_FAILURE = "load_videojson_failure";
    public static final String LOAD_VIDEOTOKEN_FAILURE = "load_videotoken_failure";

    /**
     * Source retention means the annotation is dropped at compile time and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }

    /**
     * 设置自定义参数的值
     *
     * @param qOSAnalyticsParam 要设置的参数
     */
    public static void setQOSAnalyticsParam(String qOSAnalyticsParam) {
        // The field is static, so the new value replaces the previous one for every caller in the
        // process.
        PolyvQOSAnalytics.qOSAnalyticsParam = qOSAnalyticsParam;
    }

    /**
     * 返回由{@link #setQOSAnalyticsParam(String)}设置的值，默认为""
     */
    public static String getQOSAnalyticsParam() {
        // Returns "" until the setter is first called.
        return PolyvQOSAnalytics.qOSAnalyticsParam;
    }

    /**
     * 加载情况统计
     *
     * @param pid           pid
     * @param vid           视频ID
     * @param time          加载时间
     * @param loadDomain    加载时所用的域名
     * @param sessionId     播放器对象的sessionID
     * @param param1        参数1，可自定义
     * @param param2        参数2，可自定义
     */
    public static void loading(String pid, String vid, int time, String loadDomain, String sessionId,
                               String param1, String param2) {
        // Fills param3 and param4 with "" and sets param5 to the SDK name/version string before
        // delegating.
        loading(pid, vid, time, loadDomain, sessionId, param1, param2, "", "", PolyvSDKClient.getSdkNameVersion());
    }

    /**
     * Produces a query such as "?pid=p1&uid=...&vid=v1&time=1200&type=loading&domain=..." and then
     * hands it off for sending.
     */
    private static void loading(String pid, String vid, int time, String loadDomain, String sessionId,
                                String param1, String param2, String param3, String param4, String param5) {
        // Null params become "" because urlEncoder returns null unchanged, and
        // StringBuilder.append(null) would write the literal text "null".
        if (param1 == null) {
            param1 = "";
        }
        if (param2 == null) {
            param2 = "";
        }
        if (param3 == null) {
            param3 = "";
        }
        if (param4 == null) {
            param4 = "";
        }
        if (param5 == null) {
            param5 = "";
        }

        StringBuilder sb = new StringBuilder();
        // pid, vid, time and domain are appended as given, while session_id and the param values
        // go through urlEncoder. The param4 value is taken from the client's viewer id, not from
        // the param4 argument.
        sb.append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&time=").append(time)
                .append("&type=loading")
                .append("&domain=").append(loadDomain)
                .append("&session_id=").append(urlEncoder(sessionId))
                .append("&param1=").append(urlEncoder(param1))
                .append("&param2=").append(urlEncoder(param2))
                .append("&param3=").append(urlEncoder(param3))
                .append("&param4=").append(urlEncoder(PolyvSDKClient.getInstance().getViewerId()))
                .append("&param5=").append(urlEncoder(param5))
        ;
        // The query string is turned into a request object and queued; this method returns without
        // waiting for the network.
        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createQoSRequestUrl(sb.toString());
        sendRequest2Service(netUrlVO);
    }

    /**
     * 异常情况统计
     *
     * @param pid    pid
     * @param vid    视频ID
     * @param error  错误信息
     * @param param1 参数1
     * @param param2 参数2
     */
    public static void error(String pid, String vid, String error, String param1, String param2) {
        // Passes "" as param3.
        error(pid, vid, error, param1, param2, "");
    }

    /**
     * 异常情况统计
     *
     * @param pid    pid
     * @param vid    视频ID
     * @param error  错误信息
     * @param param1 参数1
     * @param param2 参数2
     * @param param3 参数3
     */
    public static void error(String pid, String vid, String error, String param1, String param2, String param3) {
        // Passes "" for loadDomain, sessionId, requestUri, responseCode and param4, and the SDK
        // name/version string as param5.
        error(pid, vid, error, "", "", "", "", param1, param2, param3, "", PolyvSDKClient.getSdkNameVersion());
    }

    /**
     * Unlike loading and buffer, this query has an error key instead of time. It also adds
     * request_uri, response_code and an empty flash_version key.
     */
    private static void error(String pid, String vid, String error, String loadDomain, String sessionId, String requestUri,
                              String responseCode, String param1, String param2, String param3, String param4, String param5) {
        if (param1 == null) {
            param1 = "";
        }
        if (param2 == null) {
            param2 = "";
        }
        if (param3 == null) {
            param3 = "";
        }
        if (param4 == null) {
            param4 = "";
        }
        if (param5 == null) {
            param5 = "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&error=").append(error)
                .append("&type=error")
                .append("&domain=").append(loadDomain)
                .append("&session_id=").append(urlEncoder(sessionId))
                .append("&param1=").append(urlEncoder(param1))
                .append("&param2=").append(urlEncoder(param2))
                .append("&param3=").append(urlEncoder(param3))
                .append("&param4=").append(urlEncoder(PolyvSDKClient.getInstance().getViewerId()))
                .append("&param5=").append(urlEncoder(param5))
                .append("&request_uri=").append(urlEncoder(requestUri))
                .append("&response_code=").append(responseCode)
                .append("&flash_version=")
        ;
        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createQoSRequestUrl(sb.toString());
        sendRequest2Service(netUrlVO);
    }

    /**
     * 空实现，不发送任何统计
     */
    @Deprecated
    public static void logError(String pid, String vid, String error, String loadDomain, String sessionId,
                                String requestUri, String responseCode, String param1, String param2, String param3, String param4) {
    }

    /**
     * 缓冲情况统计
     *
     * @param pid        pid
     * @param vid        视频ID
     * @param time       缓冲时间
     * @param loadDomain 加载时所用的域名
     * @param sessionId  播放器对象的sessionID
     * @param param1     参数1
     * @param param2     参数2
     */
    public static void buffer(String pid, String vid, int time, String loadDomain, String sessionId,
                              String param1, String param2) {
        // Uses the same defaults as loading: "" for param3 and param4, and the SDK name/version
        // string for param5.
        buffer(pid, vid, time, loadDomain, sessionId, param1, param2, "", "", PolyvSDKClient.getSdkNameVersion());
    }

    /**
     * Builds the same layout as loading, except that the type value is buffer.
     */
    private static void buffer(String pid, String vid, int time, String loadDomain, String sessionId,
                               String param1, String param2, String param3, String param4, String param5) {
        if (param1 == null) {
            param1 = "";
        }
        if (param2 == null) {
            param2 = "";
        }
        if (param3 == null) {
            param3 = "";
        }
        if (param4 == null) {
            param4 = "";
        }
        if (param5 == null) {
            param5 = "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&time=").append(time)
                .append("&type=buffer")
                .append("&domain=").append(loadDomain)
                .append("&session_id=").append(urlEncoder(sessionId))
                .append("&param1=").append(urlEncoder(param1))
                .append("&param2=").append(urlEncoder(param2))
                .append("&param3=").append(urlEncoder(param3))
                .append("&param4=").append(urlEncoder(PolyvSDKClient.getInstance().getViewerId()))
                .append("&param5=").append(urlEncoder(param5))
        ;
        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createQoSRequestUrl(sb.toString());
        sendRequest2Service(netUrlVO);
    }

    /**
     * 对字符串进行URL编码，失败返回原字符串
     *
     * @param source 字符串
     * @return URL编码后的字符串，失败返回原字符串
     */
    private static String urlEncoder(String source) {
        // A null or empty source is returned unchanged, so a null stays null; the builders
        // normalize their params before calling this.
        if (TextUtils.isEmpty(source)) {
            return source;
        }

        try {
            // Applies form-style UTF-8 encoding; for example, "a b&c" becomes "a+b%26c".
            return URLEncoder.encode(source, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch only returns the raw text as
            // a fallback.
            return source;
        }
    }

    /**
     * Runs on the shared single worker thread, so sends never overlap. Failures are logged and
     * never thrown back to the caller.
     */
    private static void sendRequest2Service(final PolyvNetUrlVO netUrlVO) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // getUrl2String fills these lists with error messages and throwables, which are
                // printed if the request does not succeed.
                ArrayList errorList = new ArrayList<>();
                ArrayList throwableList = new ArrayList<>();

                // 结果类型为1表示请求成功
                if (PolyvNetWorker.getUrl2String(null, netUrlVO, errorList, throwableList).getResultType() == PolyvNetRequestResult.SUCCESS) {
                    PolyvCommonLog.d(TAG, netUrlVO.toString() + " success");
                } else {
                    // Any result type other than SUCCESS prints everything the request collected.
                    PolyvCommonLog.printError(TAG, errorList, throwableList);
                }
            }
        });
    }
}
