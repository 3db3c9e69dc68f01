/*
 * Static helpers for online playback. requestToken tries each token host in turn through getToken,
 * which builds a signed request, posts it and checks the reply. On success it records the host
 * that answered in the returned token object. loadLocalVideoJson2VideoVO rebuilds a video object
 * from a cached JSON file whose content may be an encrypted body. getPlayPathByBitrate picks the
 * URL for the video type and bitrate, rewrites it for the chosen route or CDN, and appends the
 * player id. The remaining helpers choose native library names from the device's primary ABI.
 */
package com.easefun.polyvsdk.video;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.constant.PolyvHttpDnsConstant;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetTokenRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.util.PLVStringUtils;
import com.easefun.polyvsdk.util.PolyvDnsUtil;
import com.easefun.polyvsdk.vo.PolyvTokenVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class PolyvVideoInnerUtil {
    private static final String TAG = "PolyvVideoInnerUtil";

    /**
     * 说明：请求token，依次尝试各个域名
     *
     * @param context            应用上下文
     * @param videoId            视频id
     * @param viewerId           观看者id
     * @param viewerName         观看者昵称
     * @param viewerParam        观看者参数
     * @param timestamp          时间戳，毫秒
     * @param exceptionList      异常信息
     * @param logList            日志信息
     * @param netLogInfo         网络日志信息
     * @param isBackupHlsPriority 备用域名的优先级是否高于主域名
     * @return token请求结点对象
     */
    @NonNull
    static PolyvNetTokenRequestResult requestToken(@NonNull Context context, @NonNull String videoId, @NonNull String viewerId,
                                                   @NonNull String viewerName, @NonNull String viewerParam,
                                                   long timestamp, @NonNull ArrayList<String> exceptionList,
                                                   @NonNull ArrayList<String> logList, @Nullable PolyvNetLogInfo netLogInfo,
                                                   boolean isBackupHlsPriority) {
        // Child accounts identify themselves by the child app id, other accounts by the user id;
        // getToken later names this value "appId" or "userId" to match.
        boolean isChildAccount = PolyvSDKClient.getInstance().isChildAccount();
        String userIdOrUserId = isChildAccount ? PolyvSDKClient.getInstance().getChildAppId() : PolyvSDKClient.getInstance().getUserId();
        // 若多账号，用vid前10位代替自己的userId
        if (PolyvSDKClient.getInstance().mutilAccount) {
            // In multi-account mode the first 10 characters of the vid stand in for the user id,
            // so a vid shorter than 10 characters throws StringIndexOutOfBoundsException here.
            userIdOrUserId = videoId.substring(0, 10);
        }
        // Each attempt gets fresh lists, so the caller's lists only ever receive the entries of
        // the final attempt, whether it succeeded or was the last failure.
        ArrayList<String> mExceptionList = new ArrayList<>();
        ArrayList<String> mLogList = new ArrayList<>();
        ArrayList<PolyvNetUrlVO> netUrlVOS = isChildAccount ? PolyvNetHelper.createChildTokenRequestUrl() : PolyvNetHelper.createTokenRequestUrls();
        // 是否优先使用备用域名
        if (isBackupHlsPriority) {
            // Reversing the host list in place puts the backup host first, so it is tried before
            // the primary host.
            Collections.reverse(netUrlVOS);
        }
        // This default is what the caller gets if the host list is empty and the loop never runs.
        PolyvNetTokenRequestResult tokenRequestResult = new PolyvNetTokenRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        // 主域名与备用域名依次发送请求，成功即返回
        for (PolyvNetUrlVO netUrlVO : netUrlVOS) {
            // 清空每一次尝试的异常信息与日志信息
            mExceptionList.clear();
            mLogList.clear();
            long startTime = System.currentTimeMillis();
            tokenRequestResult = getToken(context, netUrlVO, userIdOrUserId, videoId, viewerId, viewerName, viewerParam,
                    timestamp, mExceptionList, mLogList, isChildAccount);
            // The elapsed time is in milliseconds and is stored in seconds: 1500 ms becomes 1.5f.
            long loadTime = System.currentTimeMillis() - startTime;

            // 记录网络日志信息
            if (netLogInfo != null) {
                // Only the two known HLS token hosts are timed; an attempt against any other host
                // records no load time.
                if (netUrlVO.getOriginUrl().contains("hls.videocc.net")) {
                    netLogInfo.setLoadHlsTokenTime(loadTime / 1000f);
                } else if (netUrlVO.getOriginUrl().contains(PolyvHttpDnsConstant.HLS2_VIDEOCC_PREFIX)) {
                    netLogInfo.setLoadHls2TokenTime(loadTime / 1000f);
                }
                // Failed attempts are copied to netLogInfo now, because the per-attempt lists are
                // cleared at the start of the next iteration.
                if (tokenRequestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                    netLogInfo.addAllExceptionList(mExceptionList);
                    netLogInfo.addAllLogList(mLogList);
                }
            }
            if (tokenRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                // 请求token成功添加日志信息，返回请求结果
                exceptionList.addAll(mExceptionList);
                logList.addAll(mLogList);
                // 设置tokenHost
                tokenRequestResult.getTokenVO().setTokenHost(netUrlVO.getUrlHost());
                return tokenRequestResult;
            }
        }
        // 请求token失败，尝试全部主域名与备用域名后返回请求结果
        exceptionList.addAll(mExceptionList);
        logList.addAll(mLogList);
        return tokenRequestResult;
    }

    /**
     * 说明：请求token，依次尝试各个域名
     *
     * @param context       应用上下文
     * @param videoId       视频id
     * @param viewerId      观看者id
     * @param viewerName    观看者昵称
     * @param viewerParam   观看者参数
     * @param timestamp     时间戳，毫秒
     * @param exceptionList 异常信息
     * @param logList       日志信息
     * @return token请求结点对象
     */
    @NonNull
    static PolyvNetTokenRequestResult requestToken(@NonNull Context context, @NonNull String videoId, @NonNull String viewerId,
                                                   @NonNull String viewerName, @NonNull String viewerParam,
                                                   long timestamp, @NonNull ArrayList<String> exceptionList,
                                                   @NonNull ArrayList<String> logList) {
        // Same request without network logging, and with the primary host tried first.
        return requestToken(context, videoId, viewerId, viewerName, viewerParam, timestamp, exceptionList, logList, null, false);
    }

    /**
     * 说明：获取token信息，类似于每次请求视频的验证身份
     * 类型：private
     *
     * @param context       应用上下文
     * @param netUrlVO      域名选择类
     * @param userIdOrAppId 用户id或子账号id
     * @param videoId       视频id
     * @param viewerId      观众id
     * @param viewerName    观众名称
     * @param viewerParam   观众参数
     * @param timestamp     时间戳
     * @param exceptionList 用来记录请求过程中遇到的异常
     * @param logList       用来记录请求过程中的重要日志
     * @param isChildAccount    是否子账号
     * @return 获取token信息的返回类型
     */
    @NonNull
    private static PolyvNetTokenRequestResult getToken(@NonNull Context context, @NonNull PolyvNetUrlVO netUrlVO, @NonNull String userIdOrAppId,
                                                       @NonNull String videoId, @NonNull String viewerId, @NonNull String viewerName, @NonNull String viewerParam,
                                                       long timestamp, @NonNull ArrayList<String> exceptionList, @NonNull ArrayList<String> logList,
                                                       boolean isChildAccount) {
        //拼装sign要加密的参数
        String userIdOrAppIdParamName = isChildAccount ? "appId" : "userId";
        // The string to sign is name/value pairs joined with no separators. Optional viewer fields
        // are base64-encoded and skipped when empty. For example, ts=1000, userId=abc, videoId=v
        // and no viewer fields give "ts1000userIdabcvideoIdv".
        StringBuilder concated = new StringBuilder();
        if (!TextUtils.isEmpty(viewerParam)) {
            concated.append("extraParams").append(PolyvVideoUtil.base64Encoder(viewerParam));
        }
        // Child accounts put the id before the timestamp in the signed string, while main accounts
        // put the timestamp first, so the two orders must not be swapped.
        if (isChildAccount) {
            concated.append(userIdOrAppIdParamName).append(userIdOrAppId).append("ts").append(timestamp);
        } else {
            concated.append("ts").append(timestamp).append(userIdOrAppIdParamName).append(userIdOrAppId);
        }
        concated.append("videoId").append(videoId);
        if (!TextUtils.isEmpty(viewerId)) {
            concated.append("viewerId").append(PolyvVideoUtil.base64Encoder(viewerId));
        }
        if (!TextUtils.isEmpty(viewerName)) {
            concated.append("viewerName").append(PolyvVideoUtil.base64Encoder(viewerName));
        }

        //拼装token请求的参数
        StringBuilder param = new StringBuilder();
        // The query string uses its own field order and "=" and "&" separators. It carries the
        // same base64 values as the signed string, and the sign is appended after them.
        param.append(userIdOrAppIdParamName).append("=").append(userIdOrAppId)
                .append("&videoId=").append(videoId)
                .append("&ts=").append(timestamp);
        if (!TextUtils.isEmpty(viewerName)) {
            param.append("&viewerName=").append(PolyvVideoUtil.base64Encoder(viewerName));
        }
        if (!TextUtils.isEmpty(viewerParam)) {
            param.append("&extraParams=").append(PolyvVideoUtil.base64Encoder(viewerParam));
        }
        if (!TextUtils.isEmpty(viewerId)) {
            param.append("&viewerId=").append(PolyvVideoUtil.base64Encoder(viewerId));
        }
        String sign = "";
        if (!PolyvSDKClient.getInstance().mutilAccount) {
            // The sign is the SDK's token signature of the concatenated string, upper-cased.
            sign = PolyvSDKClient.getInstance().getTokenSignToString(concated.toString()).toUpperCase();
        } else {
            // Multi-account signing uses the config, key and iv stored for the account named by
            // the vid's first 10 characters. If no such account is registered, the request fails
            // with CLIENT_ERROR before any network call.
            String userId = videoId.substring(0, 10);
            PolyvSDKClient.User user = PolyvSDKClient.getInstance().map.get(userId);
            if (user == null) {
                PolyvCommonLog.e(TAG, "userId is null");
                return new PolyvNetTokenRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
            }
            sign = PolyvSDKClient.getInstance().getTokenSignToStringForAccount(user.config, user.aesKey, user.iv, concated.toString()).toUpperCase();
        }
        param.append("&sign=").append(sign);
        // The full query string, sign included, goes to the attempt's log list.
        logList.add(param.toString());

        //请求获取token，并对结果进行处理和分析
        PolyvNetRequestResult requestResult = PolyvNetWorker.postUrl2String(
                context, netUrlVO, param.toString(), exceptionList, logList);

        // Network-level failures keep their own result type, so the caller sees why the post
        // failed.
        if (requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
            PolyvCommonLog.e(TAG, "request token failure " + requestResult.getResultType());
            return new PolyvNetTokenRequestResult(requestResult.getResultType(), null);
        }
        // A successful post with an empty body is reported as CLIENT_ERROR, not SERVER_ERROR.
        if (TextUtils.isEmpty(requestResult.getBody())) {
            PolyvCommonLog.e(TAG, "get token null");
            return new PolyvNetTokenRequestResult(PolyvNetRequestResult.CLIENT_ERROR, null);
        }

        // 获取结果的body值
        JSONObject obj;
        try {
            // A body that is not JSON counts as SERVER_ERROR, and the parse exception is kept in
            // exceptionList.
            obj = new JSONObject(requestResult.getBody());
        } catch (JSONException e) {
            String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            PolyvCommonLog.e(TAG, errorMsg);
            exceptionList.add(errorMsg);
            return new PolyvNetTokenRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // 判断返回的状态码
        int code = obj.optInt("code", 0);
        // A missing "code" defaults to 0, so any reply without code 200 is rejected along with its
        // message.
        if (code != 200) {
            String errorMsg = "error code is " + code + ", message is " + obj.optString("message", "");
            PolyvCommonLog.e(TAG, errorMsg);
            logList.add(errorMsg);
            return new PolyvNetTokenRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }

        // 对token请求的结果进行处理，保存信息，添加日志
        PolyvTokenVO tokenVO = PolyvTokenVO.formatJSONObject(obj);
        // The reply must hold a data object that carries a non-empty token; otherwise the raw
        // reply is logged and SERVER_ERROR is returned.
        if (tokenVO.getTokenDataVO() == null) {
            String errorMsg = "token data vo is null";
            PolyvCommonLog.e(TAG, errorMsg);
            logList.add(errorMsg);
            logList.add(obj.toString());
            return new PolyvNetTokenRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        if (TextUtils.isEmpty(tokenVO.getTokenDataVO().getToken())) {
            String errorMsg = "token value is null";
            PolyvCommonLog.e(TAG, errorMsg);
            logList.add(errorMsg);
            logList.add(tokenVO.toString());
            return new PolyvNetTokenRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        }
        // 最后返回token结果
        return new PolyvNetTokenRequestResult(PolyvNetRequestResult.SUCCESS, tokenVO);
    }

    /**
     * 说明：读取缓存的json文件数据到VideoVO对象
     * 类型：static
     *
     * @param vid    视频id
     * @param string json文件路径
     * @return 视频vo对象，读取或解析失败时返回null
     */
    static PolyvVideoVO loadLocalVideoJson2VideoVO(String vid, String string) {
        // The second argument is a file path. If the file is empty or cannot be read into text,
        // the method returns null.
        String result = PolyvSDKUtil.getFile2String(string);
        if (TextUtils.isEmpty(result)) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(result);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return null;
        }
        // A file without a "code" field is taken to be plain video JSON and parsed directly.
        // Otherwise it is a wrapped reply whose body must be decrypted first.
        if (!jsonObject.has("code")) {
            return PolyvVideoVO.fromJSONObject(vid, jsonObject);
        }

        int code = jsonObject.optInt("code", 0);
        // Only code 200 with a non-empty body is decrypted; any other case returns null.
        if (code != 200) {
            return null;
        }
        String body = jsonObject.optString("body", "");
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        //解密，转为json
        result = PolyvSDKClient.getInstance().getDataToString(vid, body);
        JSONObject json;
        try {
            json = new JSONObject(result);
        } catch (JSONException e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            return null;
        }
        return PolyvVideoVO.fromJSONObject(vid, json);
    }

    /**
     * 说明：获取视频链接路径,用于在线播放
     * 类型：static
     *
     * @param playId            播放器uuid
     * @param bitrate           清晰度
     * @param route             线路
     * @param hasChangeRoute    线路是否有变动
     * @param hasChangeCdn      cdn是否有变动
     * @param video             视频vo对象
     * @return 返回所请求码率、线路等的视频链接路径
     */
    @NonNull
    static String getPlayPathByBitrate(String playId, PolyvBitRate bitrate, int route, boolean hasChangeRoute, boolean hasChangeCdn, PolyvVideoVO video) {
        // Same as the full overload, with the primary HLS host given priority.
        return getPlayPathByBitrate(playId,bitrate,route,hasChangeRoute,hasChangeCdn,video,false);
    }

    /**
     * The video type selects how the URL is built. An unlisted type leaves playPath empty, so the
     * result is just "?pid=" followed by the player id.
     */
    @NonNull
    static String getPlayPathByBitrate(String playId, PolyvBitRate bitrate, int route, boolean hasChangeRoute, boolean hasChangeCdn, PolyvVideoVO video, boolean isBackupHlsPriority) {
        String playPath = "";
        // 根据视频类型判断
        switch (video.getVideoType()) {
            // MP4视频
            case PolyvVideoType.MP4:
                // getIndexByVideoUrlList(): 清晰度在视频链接列表中的索引
                playPath = getMP4PlayPathByRoute(
                        hasChangeRoute, hasChangeCdn, video.getMp4().get(bitrate.getIndexByVideoUrlList()), route);
                break;
            // M3U8视频(未加密)
            case PolyvVideoType.UNENCRYPTED_M3U8:
                // Unencrypted M3U8 links carry a fresh millisecond timestamp and a web signature
                // of that timestamp and the vid, added before the route rewrite.
                StringBuilder videoUri = new StringBuilder(getM3U8PlayPath(video, bitrate));
                long ts = System.currentTimeMillis();
                String sign = PolyvSDKClient.getInstance().getWebSignToString(String.valueOf(ts), video.getVid());
                videoUri.append("?ts=").append(ts).append("&sign=").append(sign);
                playPath = getM3U8PlayPathByRoute(
                        hasChangeRoute, hasChangeCdn, videoUri.toString(), route, video);
                break;
            // M3U8视频(加密的)
            case PolyvVideoType.ENCRYPTION_M3U8:
                String urlStr = getM3U8PlayPath(video, bitrate);
                // The backup link is only considered for an explicit bitrate on a video that is
                // not hls302. Auto bitrate always keeps the index URL.
                if (bitrate != PolyvBitRate.ziDong && !video.isHls302()) {
                    String tokenHost = video.getTokenHost(false);
                    String m3u8Host = PolyvDnsUtil.getUrlHost(urlStr);
                    // The hosts count as different only when both are known; if either host is
                    // empty, the primary link is kept.
                    boolean isNotSameHost = !TextUtils.isEmpty(tokenHost) && !TextUtils.isEmpty(m3u8Host) && !tokenHost.equals(m3u8Host);
                    // 主域名的m3u8链接与token服务器的host不一致或优先使用备用域名时，使用HLS_BACKUP的播放链接
                    if ((isNotSameHost || isBackupHlsPriority) && video.getHls_backup() != null) {
                        urlStr = video.getHls_backup().get(bitrate.getIndexByVideoUrlList());
                    }
                }
                playPath = getM3U8PlayPathByRoute(hasChangeRoute, hasChangeCdn, urlStr, route, video);
                // The token is added after the route rewrite, so the rewrite cannot disturb it.
                playPath = PLVStringUtils.appendQueryParam(playPath, "token", video.getToken(false));
                break;
            // 源视频链接
            case PolyvVideoType.SOURCE:
                playPath = video.getPlaySourceUrl();
                break;
        }
        // The player id is joined with "&" if a query already exists: "a.m3u8?token=x" becomes
        // "a.m3u8?token=x&pid=p".
        playPath += (playPath.contains("?") ? "&" : "?") + "pid=" + playId;
        return playPath;
    }

    // 获取 m3u8 链接
    private static String getM3U8PlayPath(@NonNull PolyvVideoVO videoVO, @NonNull PolyvBitRate bitRate) {
        // hls302时使用hls2的链接
        if (videoVO.isHls302()) {
            // For hls302 videos the hls2 URLs are used. In both branches, auto bitrate (ziDong)
            // returns the index playlist, and any other bitrate returns the entry at that
            // bitrate's index.
            if (bitRate == PolyvBitRate.ziDong) {
                return videoVO.getHlsIndex2();
            }
            return videoVO.getHls2().get(bitRate.getIndexByVideoUrlList());
        }
        if (bitRate == PolyvBitRate.ziDong) {
            return videoVO.getHlsIndex();
        }
        return videoVO.getHls().get(bitRate.getIndexByVideoUrlList());
    }

    /**
     * 说明:根据选择的线路对视频链接路径进行处理
     * 类型：static
     *
     * @param hasChangeRoute    是否改变了线路
     * @param hasChangeCdn      是否改变了cdn
     * @param playPath          视频链接
     * @param route             线路
     * @return 对视频链接进行处理
     */
    static String getMP4PlayPathByRoute(boolean hasChangeRoute, boolean hasChangeCdn, String playPath, int route) {
        // 下次需要切换的线路
        int nextRoute;
        // The host is rewritten only when the route changed and the CDN did not; otherwise the
        // link is returned unchanged.
        if (!hasChangeRoute || hasChangeCdn) {
            return playPath;
        }
        // Only routes 1 and 2 are handled; any other route leaves the link unchanged.
        if (route == 1) {
            nextRoute = 1;
        } else if (route == 2) {
            nextRoute = 2;
        } else {
            return playPath;
        }
        // Route 1 moves freeovp links to the mpv host, and route 2 moves mpv links to freeovp. A
        // link already on the target host is left alone.
        if (playPath.contains("freeovp.videocc.net") && nextRoute == 1) {
            playPath = playPath.replace("freeovp.videocc.net", "mpv.videocc.net");
        } else if (playPath.contains("mpv.videocc.net") && nextRoute == 2) {
            playPath = playPath.replace("mpv.videocc.net", "freeovp.videocc.net");
        }
        return playPath;
    }

    /**
     * 说明：根据选择的线路对视频链接路径进行处理
     * 类型：static
     *
     * @param hasChangeRoute    是否改变了线路
     * @param hasChangeCdn      是否改变了cdn
     * @param playPath          视频链接
     * @param route             线路
     * @param video             视频vo对象
     * @return 对视频链接进行处理
     */
    private static String getM3U8PlayPathByRoute(boolean hasChangeRoute, boolean hasChangeCdn, String playPath, int route, PolyvVideoVO video) {
        String cdnType;
        // No rewrite happens unless the route changed without a CDN change and the video lists at
        // least one CDN type.
        if (!hasChangeRoute || hasChangeCdn) {
            return playPath;
        }
        if (video == null || video.getCdnTypes() == null || video.getCdnTypes().isEmpty()) {
            return playPath;
        }
        // The route is clamped to the range 1 to the number of CDN types. With 3 types, route 5
        // becomes 3 and picks index 2; route 0 becomes 1 and picks index 0.
        route = Math.min(Math.max(route, 1), video.getCdnTypes().size());
        String config = "route";
        // The text from the first "route" up to the next "&" (or to the end) is replaced by
        // "route=" plus the chosen CDN type. For example, "x?ts=1&route=a&sign=s" with types [a,
        // b] and route 2 becomes "x?ts=1&route=b&sign=s".
        if (playPath.contains(config)) {
            cdnType = playPath.substring(playPath.indexOf(config));
            if (cdnType.contains("&")) {
                cdnType = cdnType.substring(0, cdnType.indexOf("&"));
            }
            playPath = playPath.replace(cdnType, config + "=" + video.getCdnTypes().get(route - 1));
        } else {
            // With no route parameter present, one is appended using "?" or "&" depending on
            // whether a query already exists.
            playPath += (playPath.contains("?") ? "&" : "?") + config + "=" + video.getCdnTypes().get(route - 1);
        }
        return playPath;
    }

    /**
     * 说明：根据线路选择获取具体ts文件地址
     * @param hasChangeRoute  是否改变了线路
     * @param hasChangeCdn  是否改变了cdn
     * @param hls2Url  ts文件播放链接
     * @param route  线路选择
     * @param video  视频vo对象
     * @return 获取具体ts文件地址
     */
    static String getHls2UrlByRoute(boolean hasChangeRoute, boolean hasChangeCdn, String hls2Url, int route, PolyvVideoVO video) {
        // The rewrite needs a route change without a CDN change, plus non-empty CDN type and TS
        // CDN lists; otherwise the URL is returned unchanged.
        if (!hasChangeRoute || hasChangeCdn) {
            return hls2Url;
        }
        if (video == null || video.getCdnTypes() == null || video.getCdnTypes().isEmpty() || video.getTsCdns() == null || video.getTsCdns().isEmpty()) {
            return hls2Url;
        }
        // The route is clamped to the TS CDN list, then every occurrence of the URL's host is
        // replaced with that entry. With 2 TS CDNs, route 3 uses the second one.
        route = Math.min(Math.max(route, 1), video.getTsCdns().size());
        String cdnType = PolyvDnsUtil.getUrlHost(hls2Url);
        return hls2Url.replace(cdnType, video.getTsCdns().get(route - 1));
    }

    /**
     * 说明: 获取主abi对应的 so库 名称
     *
     * @param soName so库 名称
     * @return 主abi对应的 so库 名称
     */
    @NonNull
    static String getSOLibNameByPrimaryABI(String soName) {
        String primaryABI = getPrimaryABI();
        // The four listed ABIs get the "_v7a" suffix, so "foo" becomes "foo_v7a"; any other ABI,
        // including the "armeabi" fallback, keeps the plain name.
        if ("arm64-v8a".equals(primaryABI)
                || "armeabi-v7a".equals(primaryABI)
                || "x86_64".equals(primaryABI)
                || "x86".equals(primaryABI)
        ) {
            soName += "_v7a";
        }
        return soName;
    }

    /**
     * 说明: 获取主abi对应的 libpolyvplayer so库 名称
     *
     * @return 主abi对应的 libpolyvplayer so库 名称
     */
    @NonNull
    static String getLibpolyvplayerSOName() {
        String libpolyvplayerSO = "libpolyvplayer.so";
        String primaryABI = getPrimaryABI();
        // On the same four ABIs the player library name switches to the ijkplayer v7a file; other
        // ABIs keep "libpolyvplayer.so".
        if ("arm64-v8a".equals(primaryABI)
                || "armeabi-v7a".equals(primaryABI)
                || "x86_64".equals(primaryABI)
                || "x86".equals(primaryABI)
        ) {
            libpolyvplayerSO = "libijkplayer_v7a.so";
        }
        return libpolyvplayerSO;
    }

    /**
     * 说明: 获取主abi
     *
     * @return 主abi
     */
    @NonNull
    private static String getPrimaryABI() {
        // 获取主abi
        String primaryABI = "armeabi";
        // From API 21 the first entry of SUPPORTED_ABIS is the primary ABI, with "armeabi" kept if
        // the array is null or empty. Older devices report a single CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis != null && abis.length > 0)
                primaryABI = abis[0];
        } else {
            //noinspection deprecation
            primaryABI = Build.CPU_ABI;
        }
        return primaryABI;
    }

}
