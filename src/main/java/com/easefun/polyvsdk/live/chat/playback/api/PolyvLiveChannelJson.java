/*
 * Fetches a channel's JSON description from the player service and parses it into a
 * PolyvLiveChannelJsonEntity. syncGetChannelJson fills the URL template with the user and channel
 * ids and prepares a GET request through syncInit with the retry count. It then hands that request
 * to syncGetData together with the listener, a success callback that parses the body, and the fail
 * codes.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveChannelJsonListener;
import com.easefun.polyvsdk.live.chat.ppt.api.PolyvLiveConstants;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;

/**
 * 请求频道信息（未加密的频道json）<br/>
 * 同步方法请在线程中运行<br/>
 */
public class PolyvLiveChannelJson extends NetUtilApiH1 {
    /**
     * The first %s is the user id, the second the channel id.
     */
    private static final String APIURL = "https://player.polyv.net/service/v1/channel_%s_%s.json";
    /**
     * The five channel-json error codes passed to syncGetData together with the request.
     */
    private static final int[] failCodes = new int[]{PolyvLiveConstants.CHANNELJSON_CODE_1, PolyvLiveConstants.CHANNELJSON_CODE_2,
            PolyvLiveConstants.CHANNELJSON_CODE_3, PolyvLiveConstants.CHANNELJSON_CODE_4, PolyvLiveConstants.CHANNELJSON_CODE_5};

    /**
     * @param reconnectCount 重新请求的次数
     */
    public static void syncGetChannelJson(String userId, String channelId, int reconnectCount, final PolyvLiveChannelJsonListener listener, NetUtilGetListener getListener) {
        // For example, userId u1 and channelId c9 give the address channel_u1_c9.json under the
        // service path.
        NetUtil netUtil = syncInit(String.format(APIURL, userId, channelId), "GET", reconnectCount, false, true, getListener);
        syncGetData(listener, new NetUtilCallListener() {
            @Override
            public void success(String string) throws Exception {
                // Parsing runs before the null check, so a malformed body still throws from this
                // callback even when listener is null.
                PolyvLiveChannelJsonEntity entity = PolyvLiveChannelJsonEntity.jsonToObject(string);
                if (listener != null) {
                    listener.success(entity);
                }
            }
        }, failCodes, netUtil);
    }
}
