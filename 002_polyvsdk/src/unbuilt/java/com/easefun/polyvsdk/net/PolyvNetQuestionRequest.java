/*
 * Downloads the question list for one video from a single address and parses it as a JSON array.
 * The HTTP work is done by PolyvNetWorker. The caller's exception and log lists are appended to
 * rather than replaced, so they carry every message from the attempt. The failure cases differ
 * only in result type, and each returns a null list.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 网络请求相关题目类
 */
public class PolyvNetQuestionRequest {

    private static final String TAG = "PolyvNetQuestionRequest";

    /**
     * 获取对应vid的题目
     */
    public static PolyvNetQuestionRequestResult getQuestion(@Nullable Context context, @NonNull String videoId,
                                                            @NonNull ArrayList<String> exceptionList,
                                                            @NonNull ArrayList<String> logList) {
        // Only one address is used, so a failure here is final. There is no retry on other hosts.
        PolyvNetUrlVO netUrlVO = PolyvNetHelper.createQuestionRequestUrl(videoId);

        // Messages from the worker go straight into the caller's lists.
        PolyvNetRequestResult requestResult = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);

        if (requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request question failure " + requestResult.getResultType());
            // The worker's failure type is passed on unchanged, with no questions.
            return new PolyvNetQuestionRequestResult(requestResult.getResultType(), null);
        }

        // An empty body becomes CLIENT_ERROR. The message written to the log shows the empty value
        // inside brackets.
        if (TextUtils.isEmpty(requestResult.getBody())) {
            String msg = "body[" + requestResult.getBody() + "] is empty";
            logList.add(msg);
            PolyvCommonLog.e(TAG, msg);
            return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }

        JSONArray jsonArray;
        try {
            // The body must be a JSON array at its top level. An object or malformed text ends in
            // SERVER_ERROR.
            jsonArray = new JSONArray(requestResult.getBody());
        } catch (JSONException e) {
            String exceptionMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, exceptionMsg);
            exceptionList.add(exceptionMsg);
            return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        //格式化后的题目
        List<PolyvQuestionVO> questionList = PolyvQuestionVO.formatJSONObject(jsonArray, false);
        // The list from formatJSONObject, called with false, is returned as it stands; it may be
        // empty if the array held no entries.
        return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SUCCESS, questionList);
    }
}
