/*
 * Represents the PPT state message the client receives, carrying the current page, camera and
 * screen-share flags and the session timing, and parses it from JSON. jsonToObject reads EVENT,
 * then returns null instead of an object when data is absent or is not a JSON object; otherwise it
 * copies the nested fields into an immutable Data. It carries no roomId, unlike the control, draw
 * and open events.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * PPT 接收回来的事件
 */
public class PolyvLiveOnSliceID extends PolyvLiveOnSliceParent {
    /**
     * Event name this class stands for; jsonToObject does not check the parsed EVENT against it.
     */
    public static final String THE_EVENT = "onSliceID";

    /**
     * 附加信息
     */
    public final Data data;

    /**
     * EVENT is the field inherited from PolyvLiveOnSliceParent; there is no roomId to set.
     */
    public PolyvLiveOnSliceID(String EVENT, Data data) {
        this.EVENT = EVENT;
        this.data = data;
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
         * 公开课状态下的摄像头开关状态(0: 开启; 1: 关闭)
         */
        public final int isCamClosed;
        /**
         * 公开课状态下的屏幕共享开关状态
         */
        public final int isShareOpen;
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

        public Data(long autoId, int isCamClosed, int isShareOpen, int pageId, long pushtime, String sessionId, long timeStamp) {
            this.autoId = autoId;
            this.isCamClosed = isCamClosed;
            this.isShareOpen = isShareOpen;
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
                    ", isShareOpen=" + isShareOpen +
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
    public static PolyvLiveOnSliceID jsonToObject(String json) throws Exception {
        // Throws when json is not a valid JSON object, hence the declared throws Exception.
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");

        PolyvLiveOnSliceID.Data data;

        // data不是JSON对象时为null
        JSONObject jsonData = jsonObject.optJSONObject("data");
        // Callers must handle a null return: for example {"EVENT":"onSliceID","data":"x"} yields
        // null, not an event with empty data.
        if (jsonData == null) {
            return null;
        }

        // Numeric keys that are absent become 0, so a missing isCamClosed reads as 0, the
        // camera-open value per the field comment.
        long autoId = jsonData.optLong("autoId");
        int isCamClosed = jsonData.optInt("isCamClosed");
        int isShareOpen = jsonData.optInt("isShareOpen");
        int pageId = jsonData.optInt("pageId");
        long pushtime = jsonData.optLong("pushtime");
        String sessionId = jsonData.optString("sessionId");
        long timeStamp = jsonData.optLong("timeStamp");

        data = new PolyvLiveOnSliceID.Data(autoId, isCamClosed, isShareOpen, pageId, pushtime, sessionId, timeStamp);
        return new PolyvLiveOnSliceID(EVENT, data);
    }

    /**
     * Nested data is printed through Data.toString.
     */
    @Override
    public String toString() {
        return "PolyvLiveOnSliceID{" +
                "EVENT='" + EVENT + '\'' +
                ", data=" + data +
                '}';
    }
}
