/*
 * Resolves a video's metadata for a video id, either from the local video database or by fetching
 * JSON from a list of candidate URLs. The secure and plain entry points differ only in the URL
 * list they build and the isSecure flag. Both lead to requestVideoVO, which tries each URL in
 * order through getVideoVO until one succeeds, stores suitable results, and records timings into
 * an optional PolyvNetLogInfo. getVideoVO fetches through PolyvNetWorker, unwraps a JSON envelope,
 * decodes its inner body and builds a PolyvVideoVO. Both cached and fetched videos push their
 * HTTP-DNS and backup-HLS host settings into shared static state.
 */
package com.easefun.polyvsdk.net;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;
import com.easefun.polyvsdk.constant.PolyvHttpUrlConstant;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.dns.PLVAliHttpDnsStorage;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.util.PolyvSharedPreferences;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.video.PolyvNetLogInfo;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods; the shorter overloads default returnBody to false and netLogInfo to
 * null.
 */
public class PolyvNetVideoJSONRequest {
    // <editor-fold defaultstate="collapsed" desc="变量">

    private static final String TAG = "VideoJSONRequest";

    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="视频JSON请求相关">

    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(@Nullable final Context context, @NonNull final String vid,
                                                                            @Nullable final List<String> exceptionList,
                                                                            @Nullable final List<String> logList) {
        return requestVideoJSONFromSecure(context, vid, exceptionList, logList, null);
    }

    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(@Nullable final Context context, @NonNull final String vid,
                                                                            @Nullable final List<String> exceptionList,
                                                                            @Nullable final List<String> logList,
                                                                            @Nullable PolyvNetLogInfo netLogInfo) {
        return requestVideoJSONFromSecure(context, vid, false, exceptionList, logList, netLogInfo);
    }

    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(@Nullable final Context context, @NonNull final String vid,
                                                                            final boolean returnBody,
                                                                            @Nullable final List<String> exceptionList,
                                                                            @Nullable final List<String> logList) {
        return requestVideoJSONFromSecure(context, vid, returnBody, exceptionList, logList, null);
    }

    /**
     * 请求安全视频json
     *
     * @param vid
     */
    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSONFromSecure(@Nullable final Context context, @NonNull final String vid,
                                                                            final boolean returnBody,
                                                                            @Nullable final List<String> exceptionList,
                                                                            @Nullable final List<String> logList,
                                                                            @Nullable PolyvNetLogInfo netLogInfo) {
        // The secure variant is the only public path that can pass a PolyvNetLogInfo through;
        // requestVideoJSON goes through the overload that passes null.
        return requestVideoVO(context, vid, true, returnBody, PolyvNetHelper.createSecureVideoJosnRequestUrls(vid), exceptionList, logList, netLogInfo);
    }

    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSON(@Nullable final Context context, @NonNull final String vid,
                                                                  @Nullable final List<String> exceptionList,
                                                                  @Nullable final List<String> logList) {
        return requestVideoJSON(context, vid, false, exceptionList, logList);
    }

    /**
     * 请求视频json
     *
     * @param vid
     */
    @NonNull
    public static PolyvNetVideoJSONRequestResult requestVideoJSON(@Nullable final Context context, @NonNull final String vid,
                                                                  final boolean returnBody,
                                                                  @Nullable final List<String> exceptionList,
                                                                  @Nullable final List<String> logList) {
        return requestVideoVO(context, vid, false, returnBody, PolyvNetHelper.createVideoJosnRequestUrls(vid), exceptionList, logList);
    }

    @NonNull
    private static PolyvNetVideoJSONRequestResult requestVideoVO(@Nullable final Context context, @NonNull final String vid,
                                                                 final boolean isSecure,
                                                                 final boolean returnBody,
                                                                 @NonNull ArrayList<PolyvNetUrlVO> netUrlVOS,
                                                                 @Nullable final List<String> exceptionList,
                                                                 @Nullable final List<String> logList) {
        return requestVideoVO(context, vid, isSecure, returnBody, netUrlVOS, exceptionList, logList, null);
    }

    /**
     * When returnBody is true the cache is bypassed even if a row exists, so the caller gets the
     * raw response body; otherwise a cached row skips all network work. The result is never null:
     * its type is either SUCCESS with a video, or the failure type from the last URL tried.
     */
    @NonNull
    private static PolyvNetVideoJSONRequestResult requestVideoVO(@Nullable final Context context, @NonNull final String vid,
                                                                 final boolean isSecure,
                                                                 final boolean returnBody,
                                                                 @NonNull ArrayList<PolyvNetUrlVO> netUrlVOS,
                                                                 @Nullable final List<String> exceptionList,
                                                                 @Nullable final List<String> netLogList,
                                                                 @Nullable final PolyvNetLogInfo netLogInfo) {
        // 删除过期的视频数据
        VideoDatabaseService videoDBService = PolyvSDKClient.getInstance().getVideoDBService();
        // The cleanup runs before getVideo so that the lookup below sees the table after it.
        videoDBService.deleteOverdueVideo(0, 5, 0);


        // Scratch lists shared by every URL attempt and cleared at the start of each one, so the
        // caller's lists only receive the entries of a single attempt: the successful one or the
        // last failed one.
        final ArrayList<String> mExceptionList = new ArrayList<>();
        final ArrayList<String> mNetLogList = new ArrayList<>();

        // 查询数据
        PolyvVideoVO videoVO = videoDBService.getVideo(vid, isSecure);
        PolyvNetVideoJSONRequestResult result;
        // 请求json数据
        if (returnBody || videoVO == null) {

            long playUseTime = 0, v3UseTime = 0;
            // Preset to SERVER_ERROR so that an empty URL list still returns a failure instead of
            // null.
            result = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
            for (PolyvNetUrlVO item : netUrlVOS) {
                mExceptionList.clear();
                mNetLogList.clear();
                long currentTimeMillis = System.currentTimeMillis();
                result = getVideoVO(context, vid, item, mExceptionList, mNetLogList);

                // 记录请求时耗时 player
                if (item.getOriginUrl().contains("player.polyv.net")) {
                    playUseTime = System.currentTimeMillis() - currentTimeMillis;
                }
                // v3
                else if (item.getOriginUrl().contains("v3.polyv.net")) {
                    v3UseTime = System.currentTimeMillis() - currentTimeMillis;
                }

                // netLogInfo is updated on every attempt. Unlike the caller's lists, it gathers
                // the exceptions and logs of each failed attempt, not just the last.
                if (netLogInfo != null) {
                    netLogInfo.setLoadVideoJsonFromCache(false);
                    netLogInfo.setLoadPlayerVideoJsonTime(playUseTime / 1000f, context);
                    netLogInfo.setLoadV3VideoJsonTime(v3UseTime / 1000f);
                    if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
                        netLogInfo.addAllExceptionList(mExceptionList);
                        netLogInfo.addAllLogList(mNetLogList);
                    }
                }
                if (result.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    if (exceptionList != null) exceptionList.addAll(mExceptionList);
                    if (netLogList != null) netLogList.addAll(mNetLogList);
                    break;
                }
            }


            // After a loop in which every URL failed, the scratch lists still hold the last URL's
            // entries, and those are the ones handed back.
            if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
                if (exceptionList != null) exceptionList.addAll(mExceptionList);
                if (netLogList != null) netLogList.addAll(mNetLogList);
            }
            if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
                return result;
            }

            // Only reached on success, where getVideoVO has always built a video.
            videoVO = result.getVideoVO();
            videoVO.setSecure(isSecure);
            videoVO.setLoadPlayerVideoJsonTime(playUseTime / 1000f);
            videoVO.setLoadV3VideoJsonTime(v3UseTime / 1000f);
            // outflow和timeoutFlow的视频数据，不保存到db
            if (videoVO.getStatus() >= 60 && !videoVO.isOutflow() && !videoVO.isTimeoutFlow()) {
                if (netLogList != null)
                    netLogList.add("保存到数据库 " + PolyvUtils.parseTimeMillis(System.currentTimeMillis()));
                videoDBService.insertVideo(videoVO);
            }
        } else {
            // The cached path skips getVideoVO, so the HTTP-DNS and backup-host settings kept in
            // shared static state are reapplied here from the cached video. The TS CDN step is not
            // repeated.
            setupHttpDns(videoVO);
            setupHls2DynamicHost(videoVO);

            if (netLogInfo != null) {
                netLogInfo.setLoadVideoJsonFromCache(true);
                netLogInfo.setLoadPlayerVideoJsonTime(videoVO.getLoadPlayerVideoJsonTime(), context);
                netLogInfo.setLoadV3VideoJsonTime(videoVO.getLoadV3VideoJsonTime());
            }

            // A cached result carries no raw body, which is why returnBody forces the network
            // path.
            result = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SUCCESS, videoVO);
        }

        return result;
    }

    /**
     * 从网上直接请求视频数据
     *
     * @param vid
     * @param exceptionList
     */
    @NonNull
    private static PolyvNetVideoJSONRequestResult getVideoVO(@Nullable Context context, @NonNull String vid, @NonNull PolyvNetUrlVO item,
                                                             @Nullable List<String> exceptionList, @Nullable List<String> netLogList) {
        // Each stage has its own failure type. A network failure returns the worker's type
        // unchanged, and an empty HTTP body gives CLIENT_ERROR. Malformed JSON, a code other than
        // 200, or an empty inner body each give SERVER_ERROR.
        String type;
        if (netLogList != null) netLogList.add(vid);


        // 请求接口数据
        PolyvNetRequestResult result = PolyvNetWorker.getUrl2String(context, item, exceptionList, netLogList);
        if (result.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request videojson failure " + result.getResultType());
            PolyvNetVideoJSONRequestResult videoJSONRequestResult = new PolyvNetVideoJSONRequestResult(result.getResultType(), null);
            return videoJSONRequestResult;
        }

        if (TextUtils.isEmpty(result.getBody())) {
            type = "body[" + result.getBody() + "] is empty";
            if (netLogList != null) netLogList.add(type);
            PolyvCommonLog.e(TAG, type);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result.getBody());
        } catch (JSONException e) {
            type = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, type);
            if (exceptionList != null) exceptionList.add(type);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // A missing code defaults to 0, so it is treated as an error like any other value that is
        // not 200.
        int code = jsonObject.optInt("code", 0);
        if (code != 200) {
            type = "code[" + code + "] is error";
            if (exceptionList != null) exceptionList.add(type);
            PolyvCommonLog.e(TAG, type);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        String body = jsonObject.optString("body", "");
        if (TextUtils.isEmpty(body)) {
            type = "body[" + code + "] is empty in json";
            if (exceptionList != null) exceptionList.add(type);
            PolyvCommonLog.e(TAG, type);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // The envelope's body string is not parsed directly: it is passed with the vid to
        // getDataToString, and only the returned string is parsed as the video JSON.
        String data = PolyvSDKClient.getInstance().getDataToString(vid, body);

        JSONObject bodyJsonObject;
        try {
            bodyJsonObject = new JSONObject(data);
        } catch (JSONException e) {
            type = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, type);
            if (exceptionList != null) exceptionList.add(type);
            return new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        PolyvVideoVO videoVO = PolyvVideoVO.fromJSONObject(vid, bodyJsonObject);

        // These write to shared static state before the result is returned, so later requests see
        // the settings from the most recently loaded video.
        setupHttpDns(videoVO);
        setupHls2DynamicHost(videoVO);

        saveTsCdnAndCheckPreResolve(context, videoVO);

        PolyvNetVideoJSONRequestResult videoJSONRequestResult = new PolyvNetVideoJSONRequestResult(PolyvNetRequestResult.SUCCESS, videoVO);
        // Keeps the raw response text, envelope included, so that callers passing returnBody can
        // read it.
        videoJSONRequestResult.setBody(result.getBody());
        return videoJSONRequestResult;
    }

    // </editor-fold>

    private static void setupHttpDns(PolyvVideoVO videoVO) {
        // The null guard lets both the cached and the fetched paths call this without checking
        // first.
        if (videoVO == null) {
            return;
        }

        // An empty key leaves the previously stored key in place, while the enable flag is
        // overwritten on every call.
        if (!TextUtils.isEmpty(videoVO.getHttpDnsKey())) {
            PLVAliHttpDnsStorage.INSTANCE.setKey(videoVO.getHttpDnsKey());
        }
        PLVAliHttpDnsStorage.INSTANCE.setServerEnableHttpDns(videoVO.getHttpDns());
    }

    private static void setupHls2DynamicHost(PolyvVideoVO videoVO) {
        // Returns without touching the constants when there is no backup list or the list is
        // empty.
        if (videoVO == null || videoVO.getHls_backup() == null || videoVO.getHls_backup().isEmpty()) {
            return;
        }

        try {
            String oldHost = new URL(videoVO.getHls_backup().get(0)).getHost();
            PolyvHttpDnsConstant.updateHls2VideoccPrefix(oldHost);
            PolyvHttpUrlConstant.updateHttpsUrlHls2Token(oldHost);
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
        }
    }

    private static void saveTsCdnAndCheckPreResolve(Context context, PolyvVideoVO videoVO) {
        if (videoVO == null) {
            return;
        }

        // The first TS CDN is written to preferences on every fetch. It is added to DNS_HOSTS and
        // pre-resolved over https only when not already listed, so each host is resolved once
        // while it stays in that list.
        if (videoVO.getTsCdns() != null && videoVO.getTsCdns().size() > 0) {
            String firstLevelCdn = videoVO.getTsCdns().get(0);

            PolyvSharedPreferences.setTsCdn(context, firstLevelCdn);
            if (!PolyvHttpDnsConstant.DNS_HOSTS.contains(firstLevelCdn)) {
                PolyvHttpDnsConstant.DNS_HOSTS.add(firstLevelCdn);
                PolyvDnsUtil.getIP("https://" + firstLevelCdn);
            }
        }
    }
}
