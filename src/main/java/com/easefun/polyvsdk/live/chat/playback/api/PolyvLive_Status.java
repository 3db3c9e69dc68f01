/*
 * Queries a channel's live status over HTTP and reports it to a listener as two booleans: whether
 * the stream is live and whether the second status field equals "ppt". The four instance overloads
 * funnel into two workers. One worker configures the request with initS and fetches with getDataS,
 * passing explicit socket and cache timeouts. The other uses init and getData and takes no
 * timeouts. In both, the request is configured before the fetch, which is given no URL of its own.
 * The static variant runs through syncInit and syncGetData and also reports whether the channel is
 * not live yet has a playback URL.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusListener;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLive_StatusNorListener;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH3;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import org.json.JSONObject;

/**
 * 直播状态的接口
 * poyv的直播状态的模块的读取接口
 **/
public class PolyvLive_Status extends NetUtilApiH3 {

    /**
     * The channel id fills the %s placeholder through String.format, so a null id becomes the text
     * "null" in the path.
     */
    private static final String APIURL = "http://api.polyv.net/live/v2/channels/%s/live-status";//直播状态的url

    /**
     * 失败的代号
     */
    private static final int[] failCodes = new int[]{11001, 11002, 11003, 11004, 11005, 11006};

    /**
     * @param channelId    直播频道号
     * @param cacheTimeout 缓存超时时间
     * @param socketTimeout 最大超时时间
     */
    public void getLive_Status(String channelId, final long cacheTimeout, final long socketTimeout, final PolyvLive_StatusNorListener listener) {
        // Delegates with a single attempt (times = 1).
        getLive_Status(channelId, cacheTimeout, socketTimeout, 1, listener);
    }

    /**
     * 获取直播信息
     * @param channelId    直播频道号
     * @param cacheTimeout 缓存超时时间
     * @param socketTimeout 最大超时时间
     * @param times        重试次数
     */
    public void getLive_Status(String channelId, final long cacheTimeout, final long socketTimeout, int times, final PolyvLive_StatusNorListener listener) {
        // The URL, method and retry count are set here, before getDataS, because getDataS receives
        // only the listener, callback, codes and timeouts.
        initS(String.format(APIURL,channelId), "GET", times, false, true);
        getDataS(listener, new NetUtilCallListener() {
            @Override
            public void success(String str) throws Exception {

                // Declared final so the anonymous NetUtilOnListener below can read it after this
                // method returns.
                final JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.optInt("code");

                // Any code other than 200 is reported as failure 11006 and success is never
                // reached; a missing code reads as 0 through optInt, so it fails too.
                if (code != 200) {
                    String message = jsonObject.optString("message");
                    if (listener != null) {
                        listener.fail("code is " + code + ", message is " + message, failCodes[5]);//code未能成功获取
                    }
                    return;
                }
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        // The data string is split on commas: the first field is compared exactly
                        // with "true" and the second with "ppt", case-sensitively. For example,
                        // "true,ppt" gives (true, true) and "false,video" gives (false, false).
                        String data = jsonObject.optString("data");
                        String[] split = data.split(",");
                        boolean isLiving = "true".equals(split[0]);
                        boolean isTeacherOnline = "ppt".equals(split[1]);
                        listener.success(isLiving, isTeacherOnline);
                    }
                });
            }
        }, failCodes, socketTimeout, cacheTimeout);
    }

    /**
     * 异步获取直播信息
     * @param channelId 直播频道号
     * @param listener  监听
     */
    public void getLive_Status(String channelId, final PolyvLive_StatusNorListener listener) {
        // Defaults to one attempt, as the timed overload does.
        getLive_Status(channelId, 1, listener);
    }

    /**
     * 异步获取直播信息
     * @param channelId 直播频道号
     * @param times        重试次数
     * @param listener  监听
     */
    public void getLive_Status(String channelId, int times, final PolyvLive_StatusNorListener listener) {
        // Same parsing as the timed worker, but configured through init and fetched through
        // getData, so no timeout values are passed.
        init(String.format(APIURL,channelId), "GET", times, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String str) throws Exception {

                final JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.optInt("code");

                if (code != 200) {
                    String message = jsonObject.optString("message");
                    if (listener != null) {
                        listener.fail("code is " + code + ", message is " + message, failCodes[5]);//code未能成功获取
                    }
                    return;
                }
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        String data = jsonObject.optString("data");
                        String[] split = data.split(",");
                        boolean isLiving = "true".equals(split[0]);
                        boolean isTeacherOnline = "ppt".equals(split[1]);
                        listener.success(isLiving, isTeacherOnline);
                    }
                });
            }
        }, failCodes);
    }

    /**
     * 同步获取直播信息，不可在主线程调用
     *
     * @param channelJsonEntity 直播频道
     * @param listener          监听
     */
    public static void syncGetLive_Status(final PolyvLiveChannelJsonEntity channelJsonEntity, int times, @NonNull final PolyvLive_StatusListener listener, NetUtilGetListener syncGetListener) {
        // syncInit returns the NetUtil handle that is handed to syncGetData, which ties this
        // request's configuration to the fetch that runs it.
        NetUtil netUtil = syncInit(String.format(APIURL,channelJsonEntity.channelId), "GET", times, false, true, syncGetListener);

        syncGetData(listener, new NetUtilCallListener() {
            @Override
            public void success(String str) throws Exception {
                JSONObject jsonObject = new JSONObject(str);
                int code = jsonObject.optInt("code");

                if (code != 200) {
                    String message = jsonObject.optString("message");
                    if (listener != null) {
                        listener.fail("code is " + code + ", message is " + message, failCodes[5]);//code未能成功获取
                    }
                    return;
                }

                // Unlike the async workers, this path parses inline rather than through
                // callOnSuccess.
                String data = jsonObject.optString("data");
                String[] split = data.split(",");
                boolean isLiving = "true".equals(split[0]);
                boolean isTeacherOnline = "ppt".equals(split[1]);
                if (null != listener) {
                    // The first argument is true only when not live and playbackUrl is non-empty.
                    // For example, "false,ppt" with a playback URL gives (true, false, true),
                    // while "true,ppt" gives (false, true, true) whatever the URL.
                    listener.success(!isLiving && !TextUtils.isEmpty(channelJsonEntity.playbackUrl), isLiving, isTeacherOnline);
                }
            }
        }, failCodes, netUtil);
    }

}
