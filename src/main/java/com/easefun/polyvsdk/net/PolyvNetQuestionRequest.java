/*
 * Downloads the question list for one video and parses it into PolyvQuestionVO objects. It builds
 * a single URL through PolyvNetHelper, so there is no fallback list, and fetches it as a string
 * through PolyvNetWorker. It then rejects a non-success result, an empty body and a body that is
 * not a JSON array, in that order. The caller owns exceptionList and logList, which collect
 * diagnostics. The returned result holds only the type and, on success, the list.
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
 * 网络请求获取question的工具类
 */
public class PolyvNetQuestionRequest {
    //<editor-fold desc="常量">
    private static final String TAG = "PolyvNetQuestionRequest";
    //</editor-fold>

    /**
     * 请求获取question
     * @param context 上下文
     * @param videoId 视频id
     * @param exceptionList 异常列表
     * @param logList 日志列表
     * @return 请求结果
     */
    public static PolyvNetQuestionRequestResult getQuestion(@Nullable Context context, @NonNull String videoId,
                                                            @NonNull ArrayList<String> exceptionList,
                                                            @NonNull ArrayList<String> logList) {
        //网络请求获取字符串
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(
                context,
                PolyvNetHelper.createQuestionRequestUrl(videoId),
                exceptionList, logList);
        // The worker's failure type is passed straight through; this branch adds nothing to
        // logList itself.
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request question failure " + String.valueOf(result.getResultType()));
            return new PolyvNetQuestionRequestResult(result.getResultType(), null);
        }

        // A successful but empty body counts as CLIENT_ERROR.
        if (TextUtils.isEmpty(result.getBody())) {
            String local = "body[" + result.getBody() + "] is empty";
            logList.add(local);
            PolyvCommonLog.e(TAG, local);
            return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }
        JSONArray questionArray;
        try {
            // The top level must be a JSON array; anything else, including a JSON object, becomes
            // SERVER_ERROR with its trace added to exceptionList.
            questionArray = new JSONArray(result.getBody());
        } catch (JSONException e) {
            String exceptionTrace = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, exceptionTrace);
            exceptionList.add(exceptionTrace);
            return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        // Reached only when the body parsed as an array.
        List<PolyvQuestionVO> questionVOList = PolyvQuestionVO.formatJSONObject(questionArray, false);
        return new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SUCCESS, questionVOList);
    }
}
