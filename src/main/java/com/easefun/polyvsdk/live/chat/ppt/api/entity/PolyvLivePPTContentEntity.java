/*
 * Parses the PPT content response, a JSON array of events, into a list of entities, one per array
 * element and in the same order. Each element's content field is itself a JSON string. Its EVENT
 * value picks which of four slice classes parses that same string into the shared
 * PolyvLiveOnSliceParent type.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.entity;

import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceControl;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceDraw;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceOpen;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceParent;
import com.easefun.polyvsdk.live.chat.ppt.PolyvLiveOnSliceStart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 课件PPT内容协议，返回的实体类
 *
 */
public class PolyvLivePPTContentEntity implements Serializable {

    public final PolyvLiveOnSliceParent onSliceParent;

    public final String id;

    public final String roomId;

    public final String sessionid;

    public final long time;

    public PolyvLivePPTContentEntity(PolyvLiveOnSliceParent onSliceParent, String id, String roomId, String sessionid, long time) {
        this.onSliceParent = onSliceParent;
        this.id = id;
        this.roomId = roomId;
        this.sessionid = sessionid;
        this.time = time;
    }

    public static List<PolyvLivePPTContentEntity> jsonToObject(String json) throws Exception {
        JSONArray jsonArray = new JSONArray(json);
        List<PolyvLivePPTContentEntity> pptList = new ArrayList<>();
        // No element is skipped: the result has as many entries as the array, and is empty for an
        // empty array.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.getJSONObject(i);
            String content = object.optString("content");
            // content must hold a JSON object string. Missing or malformed content makes the
            // constructor throw, which aborts the whole list and not only this element.
            JSONObject contentObject = new JSONObject(content);
            // Stays null when EVENT matches none of the four names exactly, including names that
            // differ only in case, such as onslicedraw. The entity is still added, with a null
            // onSliceParent.
            PolyvLiveOnSliceParent onSliceParent = null;
            String eventString = contentObject.optString("EVENT");
            if ("onSliceControl".equals(eventString)) {
                // Each parser receives the raw content string rather than contentObject, so it
                // parses the text again.
                onSliceParent = PolyvLiveOnSliceControl.jsonToObject(content);
            } else if ("onSliceDraw".equals(eventString)) {
                onSliceParent = PolyvLiveOnSliceDraw.jsonToObject(content);
            } else if ("onSliceOpen".equals(eventString)) {
                onSliceParent = PolyvLiveOnSliceOpen.jsonToObject(content);
            } else if ("onSliceStart".equals(eventString)) {
                onSliceParent = PolyvLiveOnSliceStart.jsonToObject(content);
            }

            String id = object.optString("id");
            String roomId = object.optString("roomId");
            // The key is lowercase sessionid, matching the field name.
            String sessionid = object.optString("sessionid");
            long time = object.optLong("time");
            PolyvLivePPTContentEntity livePPTContentEntity = new PolyvLivePPTContentEntity(onSliceParent, id, roomId, sessionid, time);
            pptList.add(livePPTContentEntity);
        }

        return pptList;

    }

    @Override
    public String toString() {
        return "PolyvLivePPTContentEntity{" +
                "onSliceParent=" + onSliceParent +
                ", id='" + id + '\'' +
                ", roomId='" + roomId + '\'' +
                ", sessionid='" + sessionid + '\'' +
                ", time=" + time +
                '}';
    }
}
