/*
 * Requests one page of a channel's recorded playback files from the live API and parses the reply
 * into a record-files entity. Both variants build the same signed GET URL; the instance method
 * fetches through the inherited asynchronous helper and reports through callOnSuccess, while the
 * static sync method must run on a worker thread and calls the listener directly.
 */
package com.easefun.polyvsdk.live.chat.playback.api;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveRecordFilesEntity;
import com.easefun.polyvsdk.live.chat.playback.api.listener.PolyvLiveRecordFilesListener;
import com.easefun.polyvsdk.live.chat.util.Md5Util;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

/**
 * 请求录制文件<br/>
 * 方法分为sync开头和非sync开头的两种方式<br/>
 * 非sync开头的方法是异步方法<br/>
 */
public class PolyvLiveRecordFiles extends NetUtilApiH1 {
    /**
     * The first placeholder takes the channel id as a path segment, the second the whole query
     * string.
     */
    private static final String APIURL = "https://api.live.polyv.net/v2/channel/recordFile/%s/playback/list?%s";
    /**
     * Passed with every request to the inherited fetch helpers.
     */
    private static final int[] failCodes = {10001, 10002, 10003, 10004, 10005};

    public PolyvLiveRecordFiles() {
    }

    /**
     * @param appId
     * @param appSecret
     * @param channelId
     * @param page      页码
     */
    public void getRecordFiles(String appId, String appSecret, String channelId, int page, PolyvLiveRecordFilesListener listener) {
        // Uses a reconnect count of 1.
        getRecordFiles(appId, appSecret, channelId, page, 1, listener);
    }

    /**
     * @param appId
     * @param appSecret
     * @param channelId
     * @param page
     * @param reconnectCount 重新请求的次数
     */
    public void getRecordFiles(String appId, String appSecret, String channelId, int page, int reconnectCount, final PolyvLiveRecordFilesListener listener) {
        String timestamp = System.currentTimeMillis() + "";
        // The signature is the upper-case MD5 of appSecret, then the pairs appId, page and
        // timestamp in that order, then appSecret again. For appId "a", page 1 and timestamp
        // "1000" the hashed text is appSecret + "appIda" + "page1" + "timestamp1000" + appSecret,
        // and the same timestamp goes into the query so the sent values match what was signed.
        String strMD5 = Md5Util.getMd5(appSecret + "appId" + appId + "page" + (page + "") + "timestamp" + timestamp + appSecret).toUpperCase();
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(appId)
                .append("&timestamp=").append(timestamp)
                .append("&page=").append(page + "")
                .append("&sign=").append(strMD5);
        String url = String.format(APIURL, channelId, sb.toString());
        init(url, "GET", reconnectCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String string) throws Exception {
                final PolyvLiveRecordFilesEntity entity = PolyvLiveRecordFilesEntity.jsonToObject(string);
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        listener.success(entity);
                    }
                });
            }
        }, failCodes);
    }

    /**
     * 同步方法请在线程中运行<br/>
     *
     * @param appId
     * @param appSecret
     * @param channelId
     * @param page
     * @param reconnectCount 重新请求的次数
     */
    public static void syncGetRecordFiles(String appId, String appSecret, String channelId, int page, int reconnectCount, final PolyvLiveRecordFilesListener listener, final NetUtilGetListener getListener) {
        String timestamp = System.currentTimeMillis() + "";
        String strMD5 = Md5Util.getMd5(appSecret + "appId" + appId + "page" + (page + "") + "timestamp" + timestamp + appSecret).toUpperCase();
        StringBuilder sb = new StringBuilder();
        sb.append("appId=").append(appId)
                .append("&timestamp=").append(timestamp)
                .append("&page=").append(page + "")
                .append("&sign=").append(strMD5);
        String url = String.format(APIURL, channelId, sb.toString());
        // The sync path gets its NetUtil from syncInit, which also receives getListener, and runs
        // the request with it; on success the listener is called on the calling thread, without
        // callOnSuccess.
        NetUtil netUtil = syncInit(url, "GET", reconnectCount, false, true, getListener);
        syncGetData(listener, new NetUtilCallListener() {
            @Override
            public void success(String string) throws Exception {
                final PolyvLiveRecordFilesEntity entity = PolyvLiveRecordFilesEntity.jsonToObject(string);
                if (listener != null) {
                    listener.success(entity);
                }
            }
        }, failCodes, netUtil);
    }
}
