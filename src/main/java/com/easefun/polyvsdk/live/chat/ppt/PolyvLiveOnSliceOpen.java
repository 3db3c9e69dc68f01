/*
 * Represents the PPT open message and parses it from JSON. jsonToObject reads EVENT and roomId
 * from the top level, then copies autoId, isCamClosed, pageId, pushtime, sessionId and timeStamp
 * from the nested data object into an immutable Data and passes both to the constructor. Its Data
 * matches the one in the onSliceID message minus the screen-share flag.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * PPT启动事件
 */
public class PolyvLiveOnSliceOpen extends PolyvLiveOnSliceParent {
    /**
     * Event name this class stands for; jsonToObject does not check the parsed EVENT against it.
     */
    public static final String THE_EVENT = "onSliceOpen";

    /**
     * 附加信息
     */
    public final Data data;
    /**
     * 房间号
     */
    public final String roomId;

    /**
     * EVENT is the field inherited from PolyvLiveOnSliceParent.
     */
    public PolyvLiveOnSliceOpen(String EVENT, Data data, String roomId) {
        this.EVENT = EVENT;
        this.data = data;
        this.roomId = roomId;
    }

    /**
     * Every field is final, so a parsed Data stays as built.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Data implements Serializable {

        /**
         * 自增长id
         */
        public final long autoId;
        /**
         * 公开课状态下的摄像头开关状态(0: 开启; 1: 关闭, 公开课有效字段)
         */
        public final int isCamClosed;
        /**
         * 当前显示的ppt的页码
         */
        public final int pageId;
        /**
         * 向服务器推送数据的时间戳
         */
        public final long pushtime;
        /**
         * sessionId
         */
        public final String sessionId;
        /**
         * 服务器使用的时间戳
         */
        public final long timeStamp;

        public Data(long autoId, int isCamClosed, int pageId, long pushtime, String sessionId, long timeStamp) {
            this.autoId = autoId;
            this.isCamClosed = isCamClosed;
            this.pageId = pageId;
            this.pushtime = pushtime;
            this.sessionId = sessionId;
            this.timeStamp = timeStamp;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "autoId=" + autoId +
                    ", isCamClosed=" + isCamClosed +
                    ", pageId=" + pageId +
                    ", pushtime=" + pushtime +
                    ", sessionId='" + sessionId + '\'' +
                    ", timeStamp=" + timeStamp +
                    '}';
        }
    }

    /**
     * 解析json
     *
     * @param json
     */
    public static PolyvLiveOnSliceOpen jsonToObject(String json) throws Exception {
        // Throws when json is not a valid JSON object, hence the declared throws Exception.
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        String roomId = jsonObject.optString("roomId");

        JSONObject jsonData = jsonObject.optJSONObject("data");

        // Each numeric read falls back to 0 when the key is absent or not numeric, so a message
        // without pageId opens on page 0.
        long autoId = jsonData.optLong("autoId");
        // Only 0 and 1 are described for this flag; any other number is stored unchanged.
        int isCamClosed = jsonData.optInt("isCamClosed");
        int pageId = jsonData.optInt("pageId");
        long pushtime = jsonData.optLong("pushtime");
        String sessionId = jsonData.optString("sessionId");
        long timeStamp = jsonData.optLong("timeStamp");

        Data data = new Data(autoId, isCamClosed, pageId, pushtime, sessionId, timeStamp);
        return new PolyvLiveOnSliceOpen(EVENT, data, roomId);
    }

    /**
     * Nested data is printed through Data.toString.
     */
    @Override
    public String toString() {
        return "PolyvLiveOnSliceOpen{" +
                "EVENT='" + EVENT + '\'' +
                ", data=" + data +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
