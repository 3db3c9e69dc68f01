/*
 * Performs blocking HTTP GET and form POST requests with OkHttp and turns each outcome into a
 * PolyvNetRequestResult marked SUCCESS, SERVER_ERROR or CLIENT_ERROR. The body is stored only on
 * success. Both request methods pick a client builder by host. Hosts listed in
 * PolyvHttpDnsConstant.NO_HTTP_DNS_HOSTS get the builder that uses OkHttp's default resolver, and
 * all others get one that resolves through PLVOkhttpDns. Callers may pass lists that collect log
 * lines and full exception text; both are optional and are only appended to. The calls execute
 * synchronously on the calling thread, so they must not run on the Android main thread.
 */
package com.easefun.polyvsdk.net.manager;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.util.PolyvUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PLVNetWorkManager {

    private static final String TAG = "PLVNetWorkManager";
    /**
     * 发送httpget请求
     *
     * @param netUrlVO      url请求的链接
     * @param userAgent     UA名称
     * @param exceptionList 异常信息列表
     * @param logList       日志列表
     * @return 结果返回一个PolyvNetRequestResult
     */
    public PolyvNetRequestResult httpsGetConnect(@Nullable Context context, @NonNull PolyvNetUrlVO netUrlVO, String userAgent, @Nullable List<String> exceptionList, @Nullable List<String> logList) {
        // A fresh result is made per call, and every exit path below sets its type, so callers can
        // branch on getResultType alone.
        PolyvNetRequestResult requestResult = new PolyvNetRequestResult();
        String requestUrl = netUrlVO.getOriginUrl();
        // The URL object's string form and the raw origin URL are logged before anything else, so
        // even a request that fails early leaves a record of what was attempted.
        if (logList != null) {
            logList.add(netUrlVO.toString());
            logList.add(requestUrl);
        }
        try {
            OkHttpClient.Builder client;
            //指定域名不使用httpdns
            if (PolyvHttpDnsConstant.NO_HTTP_DNS_HOSTS.contains(PolyvDnsUtil.getUrlHost(requestUrl))) {
                client = createBaseNoDnsClient(context);
            } else {
                client = createBaseDnsClient(context);
            }

            //添加请求头 UA
            Request.Builder requestBuilder = new Request.Builder()
                    .url(requestUrl);
            // removeHeader before addHeader makes the given agent replace any User-Agent already
            // on the builder instead of adding a second one. With an empty agent, OkHttp supplies
            // its own default.
            if (!TextUtils.isEmpty(userAgent)) {
                requestBuilder.removeHeader("User-Agent")
                        .addHeader("User-Agent", userAgent);
            }

            URL url = new URL(requestUrl);
            String protocol = url.getProtocol();
            if ("http".equals(protocol) && (PolyvSDKClient.getInstance().getSDKStrategy() == 3 || PolyvSDKClient.getInstance().getSDKStrategy() == 2)) {
                if (logList != null) {
                    logList.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));
                }
                requestResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                return requestResult;
            }

            // execute blocks until a response arrives or one of the 10,000 ms connect, read or
            // write timeouts set by the builder methods below expires.
            Call call = client.build().newCall(requestBuilder.build());
            Response response = call.execute();
            int code = response.code();
            // The body is read in full before the status check, so a non-200 response's body is
            // consumed and then discarded.
            String body = response.body().string();
            // Only exactly 200 counts as success. For example, a 204 or 304 returns SERVER_ERROR
            // with "response code error 204" (or 304) logged.
            if (code != 200) {
                String error = "response code error " + code;
                PolyvCommonLog.e(TAG, error);
                if (logList != null) {
                    logList.add(error);
                }
                requestResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                return requestResult;
            }

            if (logList != null) {
                logList.add("length=" + body.length());
            }
            requestResult.setResultType(PolyvNetRequestResult.SUCCESS);
            requestResult.setBody(body);
        } catch (Exception e) {
            String exceptionString = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            if (exceptionList != null) {
                exceptionList.add(exceptionString);
            }
            PolyvCommonLog.exception(e);
            requestResult.setResultType(PolyvNetRequestResult.CLIENT_ERROR);
        }
        return requestResult;
    }

    /**
     * 发送 httppost请求
     *
     * @param netUrlVO      url请求的链接
     * @param param         表单数据
     * @param exceptionList 异常信息列表
     * @param logList       日志列表
     * @return 结果返回一个PolyvNetRequestResult
     */
    public PolyvNetRequestResult httpsPostConnect(@Nullable Context context, @NonNull PolyvNetUrlVO netUrlVO, @Nullable String param, @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
        // Follows the same flow as httpsGetConnect. The only differences are the form body and a
        // User-Agent that is always taken from PolyvUtils.getUserAgent.
        PolyvNetRequestResult requestResult = new PolyvNetRequestResult();
        String requestUrl = netUrlVO.getOriginUrl();
        if (logList != null) {
            logList.add(netUrlVO.toString());
            logList.add(requestUrl);
        }
        try {
            OkHttpClient.Builder client;
            //禁用httpdns逻辑
            if (PolyvHttpDnsConstant.NO_HTTP_DNS_HOSTS.contains(PolyvDnsUtil.getUrlHost(requestUrl))) {
                client = createBaseNoDnsClient(context);
            } else {
                client = createBaseDnsClient(context);
            }

            //发送数据  表单
            MediaType mediaType = MediaType.parse("application/x-www-form-urlencoded");
            // param is sent as given as the form body; no URL encoding is applied to it here.
            RequestBody body = RequestBody.create(mediaType, param);
            //增加请求头内容
            Request.Builder requestBuilder = new Request.Builder()
                    .url(requestUrl)
                    .addHeader("User-Agent", PolyvUtils.getUserAgent())
                    .post(body);
            URL url = new URL(requestUrl);
            String protocol = url.getProtocol();
            // This is the same http refusal as on the GET path, checked after the body is built
            // but before anything is sent.
            if ("http".equals(protocol) && (PolyvSDKClient.getInstance().getSDKStrategy() == 3 || PolyvSDKClient.getInstance().getSDKStrategy() == 2)) {
                if (logList != null) {
                    logList.add(String.valueOf(PolyvSDKClient.getInstance().getSDKStrategy()));
                }
                requestResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                return requestResult;
            }
            Call call = client.build().newCall(requestBuilder.build());
            Response response = call.execute();
            int resCode = response.code();
            String result = response.body().string();
            if (resCode != 200) {
                String error = "response code error " + resCode;
                PolyvCommonLog.e(TAG, error);
                if (logList != null) {
                    logList.add(error);
                }
                requestResult.setResultType(PolyvNetRequestResult.SERVER_ERROR);
                return requestResult;
            }

            if (logList != null) {
                logList.add("length=" + result.length());
            }
            requestResult.setResultType(PolyvNetRequestResult.SUCCESS);
            requestResult.setBody(result);
        } catch (Exception e) {
            String exceptionString = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            if (exceptionList != null) {
                exceptionList.add(exceptionString);
            }
            PolyvCommonLog.exception(e);
            requestResult.setResultType(PolyvNetRequestResult.CLIENT_ERROR);
        }
        return requestResult;
    }

    /**
     * Returns a builder with 10,000 ms connect, read and write timeouts and OkHttp's
     * connection-failure retry enabled. Host resolution is delegated to the shared PLVOkhttpDns
     * instance. A builder is returned instead of a client so callers can add settings before
     * build().
     */
    public static OkHttpClient.Builder createBaseDnsClient(Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS).
                readTimeout(10000, TimeUnit.MILLISECONDS).
                writeTimeout(10000, TimeUnit.MILLISECONDS).
                retryOnConnectionFailure(true).
                dns(PLVOkhttpDns.getInstance(context));
        return client;
    }

    /**
     * Uses the same timeouts and retry setting as createBaseDnsClient but keeps OkHttp's default
     * system resolver.
     */
    public static OkHttpClient.Builder createBaseNoDnsClient(Context context) {
        OkHttpClient.Builder client = new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS).
                readTimeout(10000, TimeUnit.MILLISECONDS).
                writeTimeout(10000, TimeUnit.MILLISECONDS).
                retryOnConnectionFailure(true);
        return client;
    }
}
