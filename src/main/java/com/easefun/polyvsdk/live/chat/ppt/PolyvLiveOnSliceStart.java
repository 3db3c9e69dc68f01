/*
 * Represents the PPT start message and parses it from JSON. Unlike the other slice events,
 * pushtime, a numeric roomId, sessionId and timeStamp sit at the top level, and the nested data
 * carries only autoId, pageId and isCamClosed. jsonToObject never returns null and always builds a
 * Data, using -1 for anything that data does not supply.
 */
package com.easefun.polyvsdk.live.chat.ppt;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * PPT启动事件
 */
public class PolyvLiveOnSliceStart extends PolyvLiveOnSliceParent {
    public static final String THE_EVENT = "onSliceStart";

    /**
     * The top-level numbers are read with optLong, so an absent pushtime or timeStamp becomes 0.
     */
    public final long pushtime;
    /**
     * roomId is a long here, unlike the String roomId of the other events; a non-numeric value
     * becomes 0.
     */
    public final long roomId;
    public final String sessionId;
    public final long timeStamp;

    /**
     * 附加信息
     */
    public final Data data;

    public PolyvLiveOnSliceStart(String EVENT, long pushtime, long roomId, String sessionId, long timeStamp, Data data) {
        this.EVENT = EVENT;
        this.pushtime = pushtime;
        this.roomId = roomId;
        this.sessionId = sessionId;
        this.timeStamp = timeStamp;
        this.data = data;
    }

    /**
     * Holds the nested start state; -1 in any field means the value was not sent.
     */
    public static class Data implements Serializable {
        public final long autoId;
        public final int pageId;
        public final int isCamClosed;

        public Data(long autoId, int pageId, int isCamClosed) {
            this.autoId = autoId;
            this.pageId = pageId;
            this.isCamClosed = isCamClosed;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "autoId=" + autoId +
                    ", pageId=" + pageId +
                    ", isCamClosed=" + isCamClosed +
                    '}';
        }
    }

    /**
     * 解析json
     *
     * @param json
     */
    public static PolyvLiveOnSliceStart jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String EVENT = jsonObject.optString("EVENT");
        long pushtime = jsonObject.optLong("pushtime");
        long roomId = jsonObject.optLong("roomId");
        String sessionId = jsonObject.optString("sessionId");
        long timeStamp = jsonObject.optLong("timeStamp");

        Data data;

        JSONObject jsonData = jsonObject.optJSONObject("data");
        // A missing or non-object data gives Data(-1, -1, -1), keeping "not sent" apart from a
        // real page 0 or camera state 0.
        if (jsonData == null) {
            data = new Data(-1L, -1, -1);
        } else {
            // Explicit -1 defaults apply here; for example data {"pageId":3} gives autoId -1,
            // pageId 3, isCamClosed -1.
            long autoId = jsonData.optLong("autoId", -1L);
            int pageId = jsonData.optInt("pageId", -1);
            int isCamClosed = jsonData.optInt("isCamClosed", -1);
            data = new Data(autoId, pageId, isCamClosed);
        }

        return new PolyvLiveOnSliceStart(EVENT, pushtime, roomId, sessionId, timeStamp, data);
    }

    /**
     * Prints both the top-level fields and the nested data.
     */
    @Override
    public String toString() {
        return "PolyvLiveOnSliceStart{" +
                "EVENT='" + EVENT + '\'' +
                ", pushtime=" + pushtime +
                ", roomId=" + roomId +
                ", sessionId='" + sessionId + '\'' +
                ", timeStamp=" + timeStamp +
                ", data=" + data +
                '}';
    }
}
