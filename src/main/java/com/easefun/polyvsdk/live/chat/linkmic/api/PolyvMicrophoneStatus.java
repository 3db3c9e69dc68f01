/*
 * Fetches a room's link-mic configuration with a GET and hands the parsed entity to the listener.
 * The server may return the JSON object directly or wrapped as a quoted, escaped string, so the
 * success path unwraps the string before parsing. An empty quoted string and failure code 6002
 * both resolve to a default entity of "video" and "close" rather than to a failure.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api;

import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvMicrophoneStatusEntity;
import com.easefun.polyvsdk.live.chat.linkmic.api.listener.PolyvMicrophoneStatusListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilApiH1;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilCallListener;
import com.easefun.polyvsdk.live.chat.util.NetUtilOnListener;

// 连麦配置里连麦是否开启状态
public class PolyvMicrophoneStatus extends NetUtilApiH1 {
    private static final int[] failCodes = new int[]{
            6001,
            6002,
            6003,
            6004,
            6005
    };
    private static final String APIURL = "http://chat-service.example/front/getMicrophoneStatus?roomId=%s";

    /**
     * Passes 1 as the count given to init.
     */
    public void getMicrophoneStatus(String roomId, PolyvMicrophoneStatusListener listener) {
        getMicrophoneStatus(roomId, 1, listener);
    }

    public void getMicrophoneStatus(String roomId, int count, final PolyvMicrophoneStatusListener listener) {
        init(String.format(APIURL, roomId), "GET", count, false, true);
        getData(new NetUtilApiListener() {
                    @Override
                    public void fail(String message, int code) {
                        if (listener != null) {
                            if (code == 6002) {
                                // 6002时返回默认关闭的连麦配置
                                listener.success(new PolyvMicrophoneStatusEntity("video", "close"));
                            } else {
                                listener.fail(message, code);
                            }
                        }
                    }
                }, new NetUtilCallListener() {
                    @Override
                    public void success(String data) throws Exception {
                        // A body starting with a quote is a JSON string wrapping the object. For
                        // "{\"a\":1}", the outer quotes are cut and every backslash is removed,
                        // leaving {"a":1} for jsonToObject.
                        if (data.startsWith("\"")) {
                            // Exactly two quote characters mean an empty string, which gets the
                            // default closed entity with no parsing.
                            if (data.equals("\"\"")) {
                                // 返回空字符串时使用默认关闭的连麦配置
                                callOnSuccess(listener, new NetUtilOnListener() {
                                    @Override
                                    public void on() {
                                        listener.success(new PolyvMicrophoneStatusEntity("video", "close"));
                                    }
                                });
                                return;
                            } else {
                                data = data.substring(1, data.length() - 1).replaceAll("\\\\", "");
                            }
                        }
                        final PolyvMicrophoneStatusEntity entity = PolyvMicrophoneStatusEntity.jsonToObject(data);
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
