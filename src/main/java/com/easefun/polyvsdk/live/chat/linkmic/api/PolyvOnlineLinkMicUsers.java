/*
 * Loads a channel's online users and link-mic users as two chained GETs and merges both response
 * bodies into one entity. The online request runs first. Only when it succeeds does its success
 * callback issue the link-mic request on the parent class's second request slot. The entity is
 * then built from both responses together with the chat manager. Each stage has its own failure
 * code table, so a reported code shows which request broke.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api;

import com.easefun.polyvsdk.live.chat.PolyvChatManager;
import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvOnlineLinkMicUsersEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.listener.PolyvOnlineLinkMicUsersListener;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH2;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

/**
 * 获取在线和连麦用户
 */
public class PolyvOnlineLinkMicUsers extends NetUtilApiH2 {

    /**
     * Failure codes for the first, online-users request, passed to init_getData11.
     */
    private static final int[] failCodes1 = new int[]{
            5001,
            5002,
            5003,
            5004,
            5005
    };
    /**
     * Failure codes for the second, link-mic request, passed to getData22.
     */
    private static final int[] failCodes2 = new int[]{
            5011,
            5022,
            5033,
            5044,
            5005
    };
    private static final String ONLINE_APIURL = "http://chat-service.example/front/listUsers?&roomId=%s&page=1&len=0";
    private static final String LINKMIC_APIURL = "http://chat-service.example/front/listLinkMicUsers?roomId=%s";

    public void getOnlineAndLinkMicUsers(final String channelId, long initialDelay,long intervelTime, PolyvOnlineLinkMicUsersListener listener, PolyvChatManager chatManager) {
        getOnlineAndLinkMicUsers(channelId, initialDelay,intervelTime, 1, listener, chatManager);
    }

    /**
     * The online request is given a count of 0, while the caller's count goes only to the link-mic
     * request. The interval and initial delay are passed to init_getData11 together with the
     * online request.
     */
    public void getOnlineAndLinkMicUsers(final String channelId, long initialDelay, long intervelTime, final int count, final PolyvOnlineLinkMicUsersListener listener, final PolyvChatManager chatManager) {
        init_getData11(String.format(ONLINE_APIURL, channelId), "GET", 0, false, true, listener, new NetUtilCallListener() {
            @Override
            public void success(final String onlineData) throws Exception {
                String format = String.format(LINKMIC_APIURL, channelId);
                // init2 and getData22 set up and run the second request, so the link-mic call
                // starts only once onlineData is in hand. The enclosing closure keeps that body
                // for the merge.
                init2(format, "GET", count, false, true);
                getData22(listener, new NetUtilCallListener() {
                    @Override
                    public void success(String linkMicData) throws Exception {
                        final PolyvOnlineLinkMicUsersEntity onlineLinkMicUsersEntity = PolyvOnlineLinkMicUsersEntity.jsonToObject(onlineData, linkMicData, chatManager);
                        callOnSuccess(listener, new NetUtilOnListener() {
                            @Override
                            public void on() {
                                listener.success(onlineLinkMicUsersEntity);
                            }
                        });
                    }
                }, failCodes2);
            }
        }, failCodes1, intervelTime, initialDelay);
    }

    /**
     * Runs the same two-step chain without the parent's request slots. Each syncInit returns its
     * own NetUtil, which is passed to its matching syncGetData call. The result goes to the
     * listener directly, guarded for null, rather than through callOnSuccess.
     */
    private static void syncGetOnlineAndLinkMicUsers(final String channelId, final int count, final PolyvOnlineLinkMicUsersListener listener, final PolyvChatManager chatManager, final NetUtilGetListener getListener) {
        String format = String.format(ONLINE_APIURL, channelId);
        NetUtil netUtil1 = syncInit(format, "GET", 0, false, true, getListener);
        syncGetData(listener, new NetUtilCallListener() {
            @Override
            public void success(final String onlineData) throws Exception {
                String format2 = String.format(LINKMIC_APIURL, channelId);
                NetUtil netUtil2 = syncInit(format2, "GET", count, false, true, getListener);
                syncGetData(listener, new NetUtilCallListener() {
                    @Override
                    public void success(String linkMicData) throws Exception {
                        PolyvOnlineLinkMicUsersEntity onlineLinkMicUsersEntity = PolyvOnlineLinkMicUsersEntity.jsonToObject(onlineData, linkMicData, chatManager);
                        if (listener != null) {
                            listener.success(onlineLinkMicUsersEntity);
                        }
                    }
                }, failCodes2, netUtil2);
            }
        }, failCodes1, netUtil1);
    }
}
