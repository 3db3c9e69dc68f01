/*
 * Holds a channel's link-mic configuration as two final strings, built either directly or by
 * parsing a JSON object with jsonToObject.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.entity;

import org.json.JSONObject;

/**
 * 频道的连麦配置：连麦类型（{@link PolyvMicrophoneEvent#TYPE_VIDEO}/{@link PolyvMicrophoneEvent#TYPE_AUDIO}）
 * 与是否开启（{@link PolyvMicrophoneEvent#STATUS_OPEN}/{@link PolyvMicrophoneEvent#STATUS_CLOSE}）
 */
public class PolyvMicrophoneStatusEntity {
    /**
     * Values are kept exactly as given, including ones outside the listed constants.
     */
    public final String type;
    public final String status;

    public PolyvMicrophoneStatusEntity(String type, String status) {
        this.type = type;
        this.status = status;
    }

    /**
     * Parses {"type":"video","status":"open"}; absent keys read as "".
     */
    public static PolyvMicrophoneStatusEntity jsonToObject(String json) throws Exception {
        // The JSONObject constructor throws on text that is not a JSON object, so an empty or
        // malformed response fails here instead of giving an entity.
        JSONObject jsonObject = new JSONObject(json);
        return new PolyvMicrophoneStatusEntity(jsonObject.optString("type"), jsonObject.optString("status"));
    }

    @Override
    public String toString() {
        return "PolyvMicrophoneStatusEntity{" + "type='" + type + '\'' + ", status='" + status + '\'' + '}';
    }
}
