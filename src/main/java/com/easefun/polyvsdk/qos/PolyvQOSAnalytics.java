/*
 * Reports video playback quality events (load times, buffering stalls and load failures) to a QoS
 * endpoint as GET query strings. Each public method fills in the SDK name and version and builds a
 * query string. It then passes the URL from PolyvNetHelper.createQoSRequestUrl to
 * sendRequest2Service, which queues the request on one background thread. Callers return at once,
 * and requests go out one at a time in submission order. The outcome is only logged, never
 * returned to the caller.
 */
package com.easefun.polyvsdk.qos;

import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.qos.loading.PLVQosLoadingTraceEventCategory;
import com.easefun.polyvsdk.qos.loading.PLVQosLoadingTracer;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvQOSAnalytics {

    /**
     * A single worker thread serializes every report, so a slow or timed-out request delays the
     * reports queued after it.
     */
    private final static ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final static String TAG = "PolyvQOSAnalytics";

    /**
     * This is a process-wide value shared through the static setter and getter below.
     */
    private static String qOSAnalyticsParam = "";

    /**
     * These constants are the values meant for the error argument of error(...).
     */
    public static final String LOAD_VIDEO_FAILURE = "load_video_failure";// 加载视频失败
    public static final String LOAD_VIDEOJSON_FAILURE = "load_videojson_failure";// 加载视频Json失败
    public static final String LOAD_VIDEOTOKEN_FAILURE = "load_videotoken_failure";// 加载视频Token失败

    @Retention(RetentionPolicy.SOURCE)
    public @interface ErrorType {
    }

    public static void setQOSAnalyticsParam(String qOSAnalyticsParam) {
        PolyvQOSAnalytics.qOSAnalyticsParam = qOSAnalyticsParam;
    }

    public static String getQOSAnalyticsParam() {
        return qOSAnalyticsParam;
    }

    /**
     * 发送视频加载时的数据
     *
     * @param pid       客户的pid
     * @param vid       视频的vid
     * @param tracer    加载耗时追踪器
     * @param domain    播放方式对应的域名
     * @param sessionId 播放会话id
     * @param param1    扩展参数1
     * @param param2    扩展参数2
     */
    public static void loading(String pid, String vid, PLVQosLoadingTracer tracer, String domain, String sessionId, String param1, String param2) {
        // param3 and param4 are passed as empty strings, and param5 carries the SDK name and
        // version.
        loading(pid, vid, tracer, domain, sessionId, param1, param2, "", "", PolyvSDKClient.getSdkNameVersion());
    }

    private static void loading(String pid, String vid, PLVQosLoadingTracer tracer, String domain, String sessionId, String param1, String param2, String param3, String param4, String param5) {
        // Null extension params become empty strings, so the query does not carry the text "null"
        // for these fields.
        param1 = param1 == null ? "":param1;
        param2 = param2 == null ? "":param2;
        param3 = param3 == null ? "":param3;
        param4 = param4 == null ? "":param4;
        param5 = param5 == null ? "":param5;

        StringBuilder paramSB = new StringBuilder();
        // The three time fields are durations the tracer computes for the TIME, TIME_BUSINESS and
        // TIME_PLAYER categories. pid, vid and domain are appended unencoded, while session_id and
        // the param fields go through urlEncoder. The param4 field is taken from PolyvSDKClient's
        // viewer id.
        paramSB.append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&time=").append(tracer.calculateDuration(PLVQosLoadingTraceEventCategory.TIME))
                .append("&time_business=").append(tracer.calculateDuration(PLVQosLoadingTraceEventCategory.TIME_BUSINESS))
                .append("&time_player=").append(tracer.calculateDuration(PLVQosLoadingTraceEventCategory.TIME_PLAYER))
                .append("&type=loading")
                .append("&domain=").append(domain)
                .append("&session_id=").append(urlEncoder(sessionId))
                .append("&param1=").append(urlEncoder(param1))
                .append("&param2=").append(urlEncoder(param2))
                .append("&param3=").append(urlEncoder(param3))
                .append("&param4=").append(urlEncoder(PolyvSDKClient.getInstance().getViewerId()))
                .append("&param5=").append(urlEncoder(param5));
        sendRequest2Service(PolyvNetHelper.createQoSRequestUrl(paramSB.toString()));
    }

    /**
     * 发送视频加载出错时的数据
     *
     * @param pid    客户的pid
     * @param vid    视频的vid
     * @param error  错误信息{@link #LOAD_VIDEO_FAILURE}等
     * @param param1 扩展参数1
     * @param param2 扩展参数2
     */
    public static void error(String pid, String vid, String error, String param1, String param2) {
        // Delegates with param3 set to an empty string.
        error(pid, vid, error, param1, param2, "");
    }

    /**
     * 发送视频加载出错时的数据
     *
     * @param pid    客户的pid
     * @param vid    视频的vid
     * @param error  错误信息{@link #LOAD_VIDEO_FAILURE}等
     * @param param1 扩展参数1
     * @param param2 扩展参数2
     * @param param3 扩展参数3
     */
    public static void error(String pid, String vid, String error, String param1, String param2, String param3) {
        // Domain, session id, request URI, response code and param4 are sent empty, and param5
        // carries the SDK name and version.
        error(pid, vid, error, "", "", "", "", param1, param2, param3, "", PolyvSDKClient.getSdkNameVersion());
    }

    private static void error(String pid, String vid, String error, String domain, String sessionId, String requestUri, String responseCode, String param1, String param2, String param3, String param4, String param5) {
        param1 = param1 == null ? "":param1;
        param2 = param2 == null ? "":param2;
        param3 = param3 == null ? "":param3;
        param4 = param4 == null ? "":param4;
        param5 = param5 == null ? "":param5;

        StringBuilder paramsSB = new StringBuilder();
        // error and response_code are appended without encoding, and the query ends with an empty
        // flash_version field.
        paramsSB.append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&error=").append(error)
                .append("&type=error")
                .append("&domain=").append(domain)
                .append("&session_id=").append(urlEncoder(sessionId))
                .append("&param1=").append(urlEncoder(param1))
                .append("&param2=").append(urlEncoder(param2))
                .append("&param3=").append(urlEncoder(param3))
                .append("&param4=").append(urlEncoder(PolyvSDKClient.getInstance().getViewerId()))
                .append("&param5=").append(urlEncoder(param5))
                .append("&request_uri=").append(urlEncoder(requestUri))
                .append("&response_code=").append(responseCode)
                .append("&flash_version=");

        sendRequest2Service(PolyvNetHelper.createQoSRequestUrl(paramsSB.toString()));
    }

    /**
     * 已废弃，调用后不上传任何数据
     */
    @Deprecated
    public static void logError(String pid, String vid, String error, String domain, String sessionId, String request_uri, String responseCode, String param1, String param2, String param3, String param4) {
    }

    /**
     * 视频播放过程中的卡顿发送
     *
     * @param pid       客户的pid
     * @param vid       视频的vid
     * @param time      卡顿数据
     * @param domain    播放方式对应的域名
     * @param sessionId 播放会话id
     * @param param1    扩展参数1
     * @param param2    扩展参数2
     */
    public static void buffer(String pid, String vid, int time, String domain, String sessionId, String param1, String param2) {
        // time is sent as the given integer with no unit conversion; param5 again carries the SDK
        // name and version.
        buffer(pid, vid, time, domain, sessionId, param1, param2, "", "", PolyvSDKClient.getSdkNameVersion());
    }

    private static void buffer(String pid, String vid, int time, String domain, String sessionId, String param1, String param2, String param3, String param4, String param5) {
        param1 = param1 == null ? "":param1;
        param2 = param2 == null ? "":param2;
        param3 = param3 == null ? "":param3;
        param4 = param4 == null ? "":param4;
        param5 = param5 == null ? "":param5;

        StringBuilder paramsSB = new StringBuilder();
        paramsSB.append("?pid=").append(pid)
                .append("&uid=").append(PolyvSDKClient.getInstance().getUserId())
                .append("&vid=").append(vid)
                .append("&time=").append(time)
                .append("&type=buffer")
                .append("&domain=").append(domain)
                .append("&session_id=").append(urlEncoder(sessionId))
                .append("&param1=").append(urlEncoder(param1))
                .append("&param2=").append(urlEncoder(param2))
                .append("&param3=").append(urlEncoder(param3))
                .append("&param4=").append(urlEncoder(PolyvSDKClient.getInstance().getViewerId()))
                .append("&param5=").append(urlEncoder(param5));

        sendRequest2Service(PolyvNetHelper.createQoSRequestUrl(paramsSB.toString()));
    }

    /**
     * Null and empty input are returned unchanged, so a null value is appended by StringBuilder as
     * the text "null". Any other value is form-encoded as UTF-8; for example, "a b&c" becomes
     * "a+b%26c". If encoding throws, the raw text is returned.
     */
    private static String urlEncoder(String param) {
        if (TextUtils.isEmpty(param)) {
            return param;
        }

        try {
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return param;
        }
    }

    /**
     * Each report gets its own exception and log lists, which PolyvNetWorker.getUrl2String fills
     * while called with a null Context. On SUCCESS only a debug line is written; otherwise both
     * lists are printed through PolyvCommonLog.printError.
     */
    private static void sendRequest2Service(final PolyvNetUrlVO netUrlVO) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> exceptionList = new ArrayList<>();
                ArrayList<String> logList = new ArrayList<>();
                PolyvNetRequestResult netRequestResult = PolyvNetWorker.getUrl2String(null, netUrlVO, exceptionList, logList);
                if (netRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                   PolyvCommonLog.d(TAG,netUrlVO.toString() + " success");
                } else {
                    // 打印失败日志
                    PolyvCommonLog.printError(TAG,exceptionList,logList);
                }
            }
        });
    }
}
