/*
 * Fetches a video's PPT script data and turns it into a PolyvPptInfo. requestPptJs walks the
 * prioritized URL list built by PolyvNetHelper and calls getPptJs on each URL until one reports
 * SUCCESS. getPptJs makes one string request through PolyvNetWorker, then checks the result type,
 * an empty body and JSON parsing, in that order. Every getPptJs result carries the raw body plus
 * the exception and log lists gathered during that single attempt.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求获取PPT JS的工具类
 */
public class PolyvNetPptJsRequest {
    //<editor-fold desc="常量">
    private static final String TAG = "PolyvNetPptJsRequest";
    //</editor-fold>

    /**
     * 通过vid去请求PPT JS的网络请求，依次尝试各个url直到成功
     * @param context 上下文
     * @param vid 视频id
     * @return 请求结果
     */
    public static PolyvNetPptJsRequestResult requestPptJs(@NonNull Context context, @NonNull String vid) {
        ArrayList<PolyvNetUrlVO> netUrlVOS = PolyvNetHelper.createPptJsRequestUrl(vid);
        // Returned unchanged only when the URL list is empty. Otherwise each attempt overwrites
        // it, so a total failure reports the last URL's outcome.
        PolyvNetPptJsRequestResult result = new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR,
                null, "");
        for (PolyvNetUrlVO netUrlVO : netUrlVOS) {
            result = getPptJs(context, vid, netUrlVO);
            // Stop at the first success; the remaining URLs serve only as fallbacks.
            if (result.getResultType() == PolyvNetRequestResult.SUCCESS) {
                break;
            }
        }
        return result;
    }

    /**
     * 通过url请求PPT JS的网络请求
     * @param context 上下文
     * @param vid 视频id
     * @param netUrlVO Url
     * @return 请求结果
     */
    public static PolyvNetPptJsRequestResult getPptJs(@Nullable Context context, @NonNull String vid,
                                                            @NonNull PolyvNetUrlVO netUrlVO) {
        //异常 与 日志 的集合
        ArrayList<String> exceptionList = new ArrayList<>();
        ArrayList<String> logList = new ArrayList<>();
        //网络请求获取字符串
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);
        // Network and HTTP failures keep the worker's own result type and body, together with
        // whatever the worker added to the two lists.
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            return new PolyvNetPptJsRequestResult(result.getResultType(), null,
                    result.getBody(), exceptionList, logList);
        }

        // A successful but empty body is classed as CLIENT_ERROR rather than a server fault, and
        // the reason is recorded in logList.
        if (TextUtils.isEmpty(result.getBody())) {
            String local = "get ppt js null";
            PolyvCommonLog.e(TAG, local);
            logList.add(local);
            return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null,
                    result.getBody(), exceptionList, logList);
        }
        JSONObject jsonObject;
        try {
            // The body must be a JSON object. A parse failure becomes SERVER_ERROR, and the full
            // trace is added to exceptionList.
            jsonObject = new JSONObject(result.getBody());
        } catch (JSONException e) {
            String exceptionTrace = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, exceptionTrace);
            exceptionList.add(exceptionTrace);
            return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR, null,
                    result.getBody(), exceptionList, logList);
        }
        // Conversion runs only after all three checks pass; the vid is passed along with the
        // parsed object.
        PolyvPptInfo pptInfo = PolyvPptInfo.format2PptInfo(vid, jsonObject);
        return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SUCCESS, pptInfo, result.getBody(),
                exceptionList, logList);
    }
}
