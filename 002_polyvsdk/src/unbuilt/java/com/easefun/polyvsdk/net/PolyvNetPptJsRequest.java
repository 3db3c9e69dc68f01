/*
 * Fetches the PPT JSON for a video and turns it into a PolyvPptInfo. requestPptJs takes the
 * address list from PolyvNetHelper and calls getPptJs on each address in turn. getPptJs downloads
 * the text through PolyvNetWorker, rejects an empty body, and parses the body as a JSON object.
 * Each attempt collects its own exception and log lists and returns them inside the result,
 * together with the raw body.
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

public class PolyvNetPptJsRequest {

    private static final String TAG = "PolyvNetPptJsRequest";

    /**
     * Returns the first SUCCESS result; if none succeeds, it returns the result of the last
     * address tried.
     */
    public static PolyvNetPptJsRequestResult requestPptJs(@NonNull Context context, @NonNull String videoId) {
        ArrayList<PolyvNetUrlVO> netVideoJsonUrlVOs = PolyvNetHelper.createPptJsRequestUrl(videoId);

        // This default is returned only when the address list is empty. A SERVER_ERROR with a null
        // PptInfo and an empty body tells the caller that nothing was attempted.
        PolyvNetPptJsRequestResult result = new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR, null, "");

        //尝试请求PPT JS，这里会有很多地址备用
        for (PolyvNetUrlVO netUrlVO : netVideoJsonUrlVOs) {
            // Each iteration overwrites the previous result. Logs from earlier failed addresses
            // are not kept.
            result = getPptJs(context, videoId, netUrlVO);
            if (result.getResultType() == PolyvNetRequestResult.SUCCESS) {
                break;
            }
        }
        return result;
    }

    /*
     * 第二层控制，尝试单个地址的PPT JS请求
     */
    public static PolyvNetPptJsRequestResult getPptJs(@Nullable Context context, @NonNull String videoId, @NonNull PolyvNetUrlVO netUrlVO) {
        // Fresh lists for every call, so a result carries only the messages from its own address.
        ArrayList<String> exceptionList = new ArrayList<>();
        ArrayList<String> logList = new ArrayList<>();
        PolyvNetRequestResult pptJsResult = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);

        if (pptJsResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            // A transport failure keeps the worker's own result type, for example NETWORK_DENIED,
            // and keeps whatever body it produced.
            return new PolyvNetPptJsRequestResult(pptJsResult.getResultType(), null, pptJsResult.getBody(), exceptionList, logList);
        }

        // An empty or null body is reported as CLIENT_ERROR rather than being handed to the JSON
        // parser.
        if (TextUtils.isEmpty(pptJsResult.getBody())) {
            String msg = "get ppt js null";
            PolyvCommonLog.e(TAG, msg);
            logList.add(msg);
            return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null, pptJsResult.getBody(), exceptionList, logList);

        }

        JSONObject jsonObject;
        try {
            // A body that is not a JSON object is treated as a server-side problem (SERVER_ERROR),
            // and the parse exception is recorded.
            jsonObject = new JSONObject(pptJsResult.getBody());
        } catch (JSONException e) {
            String exceptionMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, exceptionMsg);
            exceptionList.add(exceptionMsg);
            return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SERVER_ERROR, null, pptJsResult.getBody(), exceptionList, logList);
        }

        // The videoId is passed along so the parsed info is tied to the requested video.
        PolyvPptInfo result = PolyvPptInfo.format2PptInfo(videoId, jsonObject);
        return new PolyvNetPptJsRequestResult(PolyvNetRequestResult.SUCCESS, result, pptJsResult.getBody(), exceptionList, logList);
    }

}
