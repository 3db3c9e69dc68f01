/*
 * Fetches one courseware document's JSON by its autoId with an HTTP GET, parses it into a
 * PolyvLiveOneJsonEntity and hands that to the listener. Each request calls the inherited init
 * with the URL it built, then getData with a success callback and this class's five failure codes.
 * The callback parses the body first and only then routes the listener call through callOnSuccess.
 */
package com.easefun.polyvsdk.live.chat.ppt.api;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveOneJsonEntity;
import com.easefun.polyvsdk.live.chat.ppt.api.listener.PolyvLiveOneJsonListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

/**
 * 解析课件json内容，得到每页图片的下载链接
 *
 */
public class PolyvLiveOneJson extends NetUtilApiH1 {

    private static final String APIURL = "http://document.polyv.net/get/oneJson?";

    private static final int[] failCodes = new int[]{PolyvLiveConstants.ONEJSON_CODE_1, PolyvLiveConstants.ONEJSON_CODE_2, PolyvLiveConstants.ONEJSON_CODE_3, PolyvLiveConstants.ONEJSON_CODE_4, PolyvLiveConstants.ONEJSON_CODE_5};

    public PolyvLiveOneJson() {
    }

    /**
     * Single-attempt form: delegates with tryCount 1.
     */
    public void getPPTPictures(long autoId, final PolyvLiveOneJsonListener listener) {
        getPPTPictures(autoId, 1, listener);
    }

    public void getPPTPictures(long autoId, int tryCount, final PolyvLiveOneJsonListener listener) {
        StringBuilder builder = new StringBuilder();
        // With autoId 42, the request URL is APIURL followed by autoId=42.
        builder.append(APIURL)
                .append("autoId=").append(autoId);
        // init runs before getData on the same instance, so getData works on the URL and tryCount
        // set here.
        init(builder.toString(), "GET", tryCount, false, true);
        getData(listener, new NetUtilCallListener() {
            @Override
            public void success(String json) throws Exception {
                // Parsing happens before callOnSuccess, so a malformed body throws out of success
                // and the listener's success is never reached. The entity is final so the inner
                // callback can capture it.
                final PolyvLiveOneJsonEntity entity = PolyvLiveOneJsonEntity.jsonToObject(json);
                callOnSuccess(listener, new NetUtilOnListener() {
                    @Override
                    public void on() {
                        listener.success(entity);
                    }
                });
            }
        }, failCodes);
    }
}
