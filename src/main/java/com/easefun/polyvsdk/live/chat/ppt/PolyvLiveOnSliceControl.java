/*
 * Models a PPT control message and builds it from a JSON string. jsonToObject reads EVENT and
 * roomId from the top level, copies the nested data object's fields into an immutable Data, and
 * passes both to the constructor. The type string in Data, matching one of the TYPE_ constants,
 * decides which of the other Data fields carry meaning, such as pageId for a page switch or
 * isCamClosed for a camera toggle. Every field is final, so an instance does not change after
 * parsing.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * PPT控制事件
 */
public class PolyvLiveOnSliceControl extends PolyvLiveOnSliceParent {
    /**
     * Event name this class stands for; jsonToObject does not compare the parsed EVENT against it,
     * so a caller must pick the parser by event name before calling it.
     */
    public static final String THE_EVENT = "onSliceControl";

    /**
     * 切换页面
     */
    public static final String TYPE_SWITCHPAGE = "switchpage";
    /**
     * 开启/关闭 屏幕共享
     */
    public static final String TYPE_SCREENSHAEE = "ScreenShare";
    /**
     * 开启/关闭 摄像头
     */
    public static final String TYPE_CLOSECAMERA = "closeCamera";
    /**
     * 删除当前页画笔
     */
    public static final String TYPE_DELETE = "delete";
    /**
     * 删除所有页画笔
     */
    public static final String TYPE_ALLDELETE = "alldelete";

    /**
     * 附加信息，具体信息以type为准
     */
    public final Data data;
    /**
     * 房间号
     */
    public final String roomId;

    /**
     * EVENT is the field inherited from PolyvLiveOnSliceParent, and toString reads the name from
     * that field.
     */
    public PolyvLiveOnSliceControl(String EVENT, Data data, String roomId) {
        this.EVENT = EVENT;
        this.data = data;
        this.roomId = roomId;
    }

    /**
     * Every field is final and set once by the constructor, so a parsed Data cannot be altered
     * afterwards.
     */
    @SuppressWarnings("WeakerAccess")
    public static class Data implements Serializable {

        /**
         * 主键id
         */
        public final int ID;
        /**
         * 自增长id
         */
        public final long autoId;
        /**
         * 切换页面的页码(切换页面时有效)
         */
        public final int pageId;
        /**
         * 公开课状态下的摄像头开关状态(公开课状态下开启/关闭摄像头时有效)
         */
        public final int isCamClosed;
        /**
         * 公开课状态下的屏幕共享开关状态(公开课状态下开启/关闭屏幕时有效)
         */
        public final int isShareOpen;
        /**
         * 服务器使用的时间戳
         */
        public final long timeStamp;
        /**
         * 操作类型(switchpage: 切换页面, ScreenShare: 开启/关闭 屏幕共享, closeCamera: 开启/关闭 摄像头, delete: 删除当前页码的画笔, alldelete: 删除所有画笔)
         */
        public final String type;

        public Data(int ID, long autoId, int pageId, int isCamClosed, int isShareOpen, long timeStamp, String type) {
            this.ID = ID;
            this.autoId = autoId;
            this.pageId = pageId;
            this.isCamClosed = isCamClosed;
            this.isShareOpen = isShareOpen;
            this.timeStamp = timeStamp;
            this.type = type;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "ID=" + ID +
                    ", autoId=" + autoId +
                    ", pageId=" + pageId +
                    ", isCamClosed=" + isCamClosed +
                    ", isShareOpen=" + isShareOpen +
                    ", timeStamp=" + timeStamp +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    /**
     * 解析json
     *
     * @param json
     */
    public static PolyvLiveOnSliceControl jsonToObject(String json) throws Exception {
        // Throws when json is not a valid JSON object, which is why the method declares throws
        // Exception.
        JSONObject jsonObject = new JSONObject(json);
        // The top-level keys are read with opt* calls, so a missing EVENT or roomId does not throw
        // here.
        String EVENT = jsonObject.optString("EVENT");
        String roomId = jsonObject.optString("roomId");

        JSONObject jsonData = jsonObject.optJSONObject("data");

        // Each optInt or optLong read falls back to 0 when the key is absent or not numeric, so a
        // switchpage message without pageId gives page 0 rather than an error.
        int ID = jsonData.optInt("ID");
        long autoId = jsonData.optLong("autoId");
        int pageId = jsonData.optInt("pageId");
        long timeStamp = jsonData.optLong("timeStamp");
        String type = jsonData.optString("type");
        // Both flags are read for every type; for a delete message that omits them both come out
        // as 0, so type decides which flag is meaningful.
        int isCamClosed = jsonData.optInt("isCamClosed");
        int isShareOpen = jsonData.optInt("isShareOpen");

        Data data = new Data(ID, autoId, pageId, isCamClosed, isShareOpen, timeStamp, type);
        return new PolyvLiveOnSliceControl(EVENT, data, roomId);
    }

    /**
     * Nested data is printed through Data.toString, so the output shows every parsed field in one
     * string.
     */
    @Override
    public String toString() {
        return "PolyvLiveOnSliceControl{" +
                "EVENT='" + EVENT + '\'' +
                ", data=" + data +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}
