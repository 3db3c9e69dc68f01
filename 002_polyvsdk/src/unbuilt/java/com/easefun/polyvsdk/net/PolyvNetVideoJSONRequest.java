/*
 * Produces a PolyvVideoVO for a video id, either from the local video database or from the
 * network. The four public entry points differ only in the secure flag and in whether a network
 * fetch is forced. They all funnel into requestVideoVO, which first prunes the database and then
 * reads the cache. If needed, it tries each address with getVideoVO until one succeeds. getVideoVO
 * checks the envelope's code, runs the body string through PolyvSDKClient.getDataToString, and
 * parses it into a video object. A successful network result is saved back to the database only
 * when its status and flow flags allow it.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求点播视频JSON类，本操作会完整地执行请求-存库操作
 */
public class PolyvNetVideoJSONRequest {
    private static final String TAG = "VideoJSONRequest";

    /**
     * 根据视频ID，优先读取数据库中存储的视频对象，数据库中没有再从网络获取，返回点播对象
     *
     * @param context
     * @param vid           视频id
     * @param exceptionList 异常日志
     * @param logList       流程日志
     * @return 点播对象
     */
    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(@Nullable Context context, @NonNull String vid,
                                                                            @Nullable List<String> exceptionList,
                                                                            @Nullable List<String> logList) {
        // Same as the overload below with isReturnBody false, so a cached object is returned
        // whenever one exists.
        return requestVideoJSONFromSecure(context, vid, false, exceptionList, logList);
    }

    /**
     * 根据视频ID，优先读取数据库中存储的视频对象，数据库中没有或isReturnBody为true时从网络获取，返回点播对象
     *
     * @param context
     * @param vid           视频id
     * @param isReturnBody  是否在返回对象中添加body属性
     * @param exceptionList 异常日志
     * @param logList       流程日志
     * @return 点播对象
     */
    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(@Nullable Context context, @NonNull String vid, boolean isReturnBody,
                                                                            @Nullable List<String> exceptionList,
                                                                            @Nullable List<String> logList) {
        // The secure address list and isSecure=true make the database lookup and the later insert
        // use the secure variant.
        return requestVideoVO(context, vid, true, isReturnBody, PolyvNetHelper.createSecureVideoJosnRequestUrls(vid), exceptionList, logList);
    }

    /**
     * 根据视频ID，优先读取数据库中存储的视频对象，数据库中没有再从网络获取，返回点播对象
     *
     * @param context
     * @param vid           视频id
     * @param exceptionList 异常日志
     * @param logList       流程日志
     * @return 点播对象
     */
    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSON(@Nullable Context context, @NonNull String vid,
                                                                  @Nullable List<String> exceptionList,
                                                                  @Nullable List<String> logList) {
        // Non-forcing overload: a cached copy wins over the network.
        return requestVideoJSON(context, vid, false, exceptionList, logList);
    }

    /**
     * 根据视频ID，优先读取数据库中存储的视频对象，数据库中没有或isReturnBody为true时从网络获取，返回点播对象
     *
     * @param context
     * @param vid           视频id
     * @param isReturnBody  是否在返回对象中添加body属性
     * @param exceptionList 异常日志
     * @param logList       流程日志
     * @return 点播对象
     */
    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSON(@Nullable Context context, @NonNull String vid, boolean isReturnBody,
                                                                  @Nullable List<String> exceptionList,
                                                                  @Nullable List<String> logList) {
        // Non-secure path. The cache lookup and the saved object are both marked isSecure=false.
        return requestVideoVO(context, vid, false, isReturnBody, PolyvNetHelper.createVideoJosnRequestUrls(vid), exceptionList, logList);
    }

    /*
     * 第一层，数据库存取控制，尝试点播对象读取
     */
    @NonNull
    private static PolyvNetVideoJSONRequestResult requestVideoVO(@Nullable Context context, @NonNull String vid,
                                                                 boolean isSecure, boolean isReturnBody,
                                                                 @NonNull ArrayList<PolyvNetUrlVO> netVideoJsonUrlVOs,
                                                                 @Nullable List<String> exceptionList,
                                                                 @Nullable List<String> logList) {
        // The database cleanup runs on every call, before the cache is read, even when the result
        // later comes from the network.
        VideoDatabaseService videoDBService = PolyvSDKClient.getInstance().getVideoDBService();
        //先删除多余的点播对象
        videoDBService.deleteOverdueVideo(0, 5, 0);

        //声明一个点播对象，用来存储数据库的对象
        PolyvVideoVO videoVO;
        // These scratch lists hold only the current address's messages. They are cleared at the
        // start of each attempt.
        ArrayList<String> videoNetReadExceptionList = new ArrayList<>();
        ArrayList<String> videoNetReadLogList = new ArrayList<>();

        //先从数据库中读取
        videoVO = videoDBService.getVideo(vid, isSecure);

        // This is assigned only on the network branch; the cache branch returns before it is read.
        PolyvNetVideoJSONRequestResult netVideoJSONRequestResult;
        //数据库中没有或者强制读取服务器
        if (isReturnBody || videoVO == null) {
            //尝试请求点播JSON，这里会有很多地址备用
            netVideoJSONRequestResult = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
            // With an empty address list, the loop never runs and the SERVER_ERROR placeholder
            // above is what gets returned.
            for (PolyvNetUrlVO netUrlVO : netVideoJsonUrlVOs) {
                // Clearing here means the caller never sees messages from earlier failed
                // addresses, only those from the winning or the final attempt.
                videoNetReadExceptionList.clear();
                videoNetReadLogList.clear();
                netVideoJSONRequestResult = getVideoVO(context, vid, netUrlVO, videoNetReadExceptionList, videoNetReadLogList);
                // On success, the messages from this attempt are copied out before the loop ends.
                if (netVideoJSONRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    if (exceptionList != null) {
                        exceptionList.addAll(videoNetReadExceptionList);
                    }
                    if (logList != null) {
                        logList.addAll(videoNetReadLogList);
                    }
                    break;
                }
            }
        } else {
            // Cache hit: the body stays at its default empty string because nothing was
            // downloaded. When isReturnBody is true, this branch is skipped even if a cached copy
            // exists.
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SUCCESS, videoVO);
        }

        // On failure, only the last address's messages reach the caller; on success they were
        // already copied inside the loop. The cached object, if any, is not used as a fallback.
        if (exceptionList != null && netVideoJSONRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            exceptionList.addAll(videoNetReadExceptionList);
        }
        if (logList != null && netVideoJSONRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            logList.addAll(videoNetReadLogList);
        }
        //请求失败则直接返回
        if (netVideoJSONRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            // The failed result has a null video object.
            return netVideoJSONRequestResult;
        } else {
            // The secure flag is set on the object before the database decision, so it is stored
            // with the same flag used for lookup.
            videoVO = netVideoJSONRequestResult.getVideoVO();
            //如果点播对象的状态码不是正常的，则不存库
            videoVO.setSecure(isSecure);
            // Saved only when the status is at least 60 and neither outflow flag is set. For
            // example, a status of 60 with both flags false is stored, while status 59 is not, so
            // the next call fetches it again.
            if (videoVO.getStatus() >= 60 && !videoVO.isOutflow() && !videoVO.isTimeoutFlow()) {
                if (logList != null) {
                    logList.add("保存到数据库 " + PolyvUtils.parseTimeMillis(System.currentTimeMillis()));
                }
                // The returned result is the same whether or not the insert happens.
                videoDBService.insertVideo(videoVO);
            }
            // This result still carries the raw response body set by getVideoVO.
            return netVideoJSONRequestResult;
        }
    }

    /*
     * 第二层，尝试点播JSON请求
     */
    @NonNull
    private static PolyvNetVideoJSONRequestResult getVideoVO(@Nullable Context context, @NonNull String vid,
                                                             @NonNull PolyvNetUrlVO netUrlVO, @Nullable List<String> exceptionList,
                                                             @Nullable List<String> logList) {
        // The video id is logged first so each attempt's log starts with the video it was for.
        if (logList != null) {
            logList.add(vid);
        }
        // The lists may be null here only when getVideoVO is called directly; requestVideoVO
        // always passes its scratch lists.
        PolyvNetRequestResult videoJsonResult = PolyvNetWorker.getUrl2String(context, netUrlVO, exceptionList, logList);

        if (videoJsonResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request videojson failure " + videoJsonResult.getResultType());
            // The transport failure type is kept as it is, so a caller can tell a network problem
            // from a bad response.
            return new PolyvNetVideoJSONRequestResult(videoJsonResult.getResultType(), null);
        }

        // An empty response becomes CLIENT_ERROR, the same rule as in the question and PPT
        // requests.
        if (TextUtils.isEmpty(videoJsonResult.getBody())) {
            String msg = "body[" + videoJsonResult.getBody() + "] is empty";
            if (logList != null) {
                logList.add(msg);
            }
            PolyvCommonLog.e(TAG, msg);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }

        JSONObject jsonObject;
        try {
            // The outer response must be a JSON object holding a code and a body field.
            jsonObject = new JSONObject(videoJsonResult.getBody());
        } catch (JSONException e) {
            String exceptionMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, exceptionMsg);
            if (exceptionList != null) {
                exceptionList.add(exceptionMsg);
            }
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // A missing code reads as 0, so an envelope without a code is treated as an error.
        int code = jsonObject.optInt("code", 0);

        // Any code other than 200, including a missing one, gives SERVER_ERROR.
        if (code != 200) {
            String msg = "code[" + code + "] is error";
            if (exceptionList != null) {
                exceptionList.add(msg);
            }
            PolyvCommonLog.e(TAG, msg);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // A missing body field reads as an empty string and is rejected just below.
        String bodyJSONString = jsonObject.optString("body", "");

        if (TextUtils.isEmpty(bodyJSONString)) {
            String msg = "body[" + code + "] is empty in json";
            if (exceptionList != null) {
                exceptionList.add(msg);
            }
            PolyvCommonLog.e(TAG, msg);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        // The inner body text is passed through the client with the video id before parsing. Only
        // the value returned by getDataToString is parsed as JSON.
        bodyJSONString = PolyvSDKClient.getInstance().getDataToString(vid, bodyJSONString);
        JSONObject bodyJSONObject;
        try {
            // If the converted text is not a JSON object, the result is SERVER_ERROR, the same as
            // a malformed outer envelope.
            bodyJSONObject = new JSONObject(bodyJSONString);
        } catch (JSONException e) {
            String exceptionMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, exceptionMsg);
            if (exceptionList != null) {
                exceptionList.add(exceptionMsg);
            }
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // The video id is passed in alongside the parsed body.
        PolyvVideoVO videoVO = PolyvVideoVO.fromJSONObject(vid, bodyJSONObject);

        PolyvNetVideoJSONRequestResult result = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SUCCESS, videoVO);
        // The stored body is the full raw response, envelope included, not the converted inner
        // body.
        result.setBody(videoJsonResult.getBody());
        return result;
    }

}
