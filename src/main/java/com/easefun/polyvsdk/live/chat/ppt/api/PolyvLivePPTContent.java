/*
 * Requests the courseware PPT event list for a live session and room with an HTTP GET and returns
 * it as a list of PolyvLivePPTContentEntity. The instance methods set up the inherited request
 * with init, run it with getData and pass the listener call through callOnSuccess. The static sync
 * methods instead take a NetUtil from syncInit, which also receives getListener, hand it to
 * syncGetData and call the listener directly inside the success callback. Both paths share APIURL
 * and the PPT content failCodes, and the overloads differ only in whether the list parameter is
 * appended.
 */
package com.easefun.polyvsdk.live.chat.ppt.api;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLivePPTContentListener;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilGetListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

import java.util.List;

/**
 * 课件PPT内容协议
 *
 */
public class PolyvLivePPTContent extends NetUtilApiH1 {

    private static final String APIURL = "http://api.chat.polyv.net/front/pptContent?";

    private static final int[] failCodes = new int[]{PolyvLiveConstants.PPTCONTENT_CODE_1, PolyvLiveConstants.PPTCONTENT_CODE_2, PolyvLiveConstants.PPTCONTENT_CODE_3, PolyvLiveConstants.PPTCONTENT_CODE_4, PolyvLiveConstants.PPTCONTENT_CODE_5};

    public PolyvLivePPTContent() {
    }

    /**
     * Single-attempt form that sends the list parameter: delegates with tryCount 1.
     */
    public void getPPTContent(String sessionId, String roomId, boolean oneScreenList, final PolyvLivePPTContentListener listener) {
        getPPTContent(sessionId, roomId, oneScreenList, 1, listener);
    }

    public void getPPTContent(String sessionId, String roomId, boolean oneScreenList, int tryCount, final PolyvLivePPTContentListener listener) {
        StringBuilder builder = new StringBuilder();
        // With sessionId s1, roomId 101 and oneScreenList true, the query reads
        // sessionId=s1&roomId=101&list=Y. With false it sends list=N rather than leaving the
        // parameter out.
        builder.append(APIURL)
                .append("sessionId=").append(sessionId).append("&")
                .append("roomId=").append(roomId).append("&")
                .append("list=").append(oneScreenList ? "Y" : "N");
        // init comes first so that getData runs on the URL and tryCount set just here.
        init(builder.toString(), "GET", tryCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String json) throws Exception {
                // Parsing comes before callOnSuccess, so a malformed body throws out of success
                // and the listener's success is not called.
                final List<PolyvLivePPTContentEntity> livePPTContentEntityList = PolyvLivePPTContentEntity.jsonToObject(json);
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        listener.success(livePPTContentEntityList);
                    }
                });
            }
        }, failCodes);
    }

    /**
     * Overload without the list parameter: the query ends after roomId, so no list value is sent
     * at all, unlike the boolean form, which always sends Y or N.
     */
    public void getPPTContent(String sessionId, String roomId, int tryCount, final PolyvLivePPTContentListener listener) {
        StringBuilder builder = new StringBuilder();
        builder.append(APIURL)
                .append("sessionId=").append(sessionId).append("&")
                .append("roomId=").append(roomId);
        init(builder.toString(), "GET", tryCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String json) throws Exception {
                final List<PolyvLivePPTContentEntity> livePPTContentEntityList = PolyvLivePPTContentEntity.jsonToObject(json);
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        listener.success(livePPTContentEntityList);
                    }
                });
            }
        }, failCodes);
    }

    /**
     * 同步请求课件PPT内容协议,get请求
     * 需要新建线程,不能在主线程同步请求
     *
     * @param sessionId      房间启动时的会话Id
     * @param roomId         频道号码
     * @param oneScreenList  是否附加list参数(Y/N)
     * @param tryCount       尝试请求次数
     * @param listener       回调接口，成功/异常
     * @param getListener    回调接口，返回一次请求后的数据
     */
    public static void syncGetPPTContent(String sessionId, String roomId, boolean oneScreenList, int tryCount, @NonNull final PolyvLivePPTContentListener listener, NetUtilGetListener getListener) {
        // Static, with no instance state: the NetUtil returned by syncInit carries the URL,
        // tryCount and getListener into syncGetData.
        StringBuilder builder = new StringBuilder();
        builder.append(APIURL)
                .append("sessionId=").append(sessionId).append("&")
                .append("roomId=").append(roomId).append("&")
                .append("list=").append(oneScreenList ? "Y" : "N");
        NetUtil util = syncInit(builder.toString(), "GET", tryCount, false, true, getListener);
        syncGetData(listener, new NetUtilCallListener() {
            @Override
            public void success(String json) throws Exception {
                final List<PolyvLivePPTContentEntity> entity = PolyvLivePPTContentEntity.jsonToObject(json);
                // The listener is called here directly, not through callOnSuccess as in the
                // instance methods.
                if (listener != null) {
                    listener.success(entity);
                }
            }
        }, failCodes, util);
    }

    /**
     * 同步请求课件PPT内容协议,get请求
     * 需要新建线程,不能在主线程同步请求
     *
     * @param sessionId      房间启动时的会话Id
     * @param roomId         频道号码
     * @param tryCount       尝试请求次数
     * @param listener       回调接口，成功/异常
     * @param getListener    回调接口，返回一次请求后的数据
     */
    public static void syncGetPPTContent(String sessionId, String roomId, int tryCount, @NonNull final PolyvLivePPTContentListener listener, NetUtilGetListener getListener) {
        // Same as the synchronous form above, but with no list parameter in the query.
        StringBuilder builder = new StringBuilder();
        builder.append(APIURL)
                .append("sessionId=").append(sessionId).append("&")
                .append("roomId=").append(roomId);
        NetUtil util = syncInit(builder.toString(), "GET", tryCount, false, true, getListener);
        syncGetData(listener, new NetUtilCallListener() {
            @Override
            public void success(String json) throws Exception {
                // A parse failure throws out of success before the listener runs, as in the other
                // overloads.
                final List<PolyvLivePPTContentEntity> entity = PolyvLivePPTContentEntity.jsonToObject(json);
                if (listener != null) {
                    listener.success(entity);
                }
            }
        }, failCodes, util);
    }

}
