/*
 * Wraps a microphone event message as six strings read straight from top-level keys, with helpers
 * that classify it. jsonToObject copies EVENT, roomId, status, teacherId, userId and type without
 * changes. The is* methods then compare status against the open and close constants, or test
 * whether teacherId is present.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class PolyvMicrophoneEvent {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_AUDIO = "audio";

    public static final String STATUS_OPEN = "open";
    public static final String STATUS_CLOSE = "close";


    public final String EVENT;

    public final String roomId;

    public final String status;

    public final String teacherId;

    public final String userId;

    public final String type;

    /**
     * Missing keys become empty strings, so a message without status makes isOpenStatus and
     * isCloseStatus both false. Malformed JSON throws from the JSONObject constructor.
     */
    public static PolyvMicrophoneEvent jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String event = jsonObject.optString("EVENT");
        String roomId_ = jsonObject.optString("roomId");
        String status_ = jsonObject.optString("status");
        String teacherId_ = jsonObject.optString("teacherId");
        String userId_ = jsonObject.optString("userId");
        String type_ = jsonObject.optString("type");
        PolyvMicrophoneEvent polyvMicrophoneEvent = new PolyvMicrophoneEvent(event, roomId_, status_, teacherId_, userId_, type_);
        return polyvMicrophoneEvent;
    }

    public PolyvMicrophoneEvent(String EVENT, String roomId, String status, String teacherId, String userId, String type) {
        this.EVENT = EVENT;
        this.roomId = roomId;
        this.status = status;
        this.teacherId = teacherId;
        this.userId = userId;
        this.type = type;
    }

    /**
     * 是否是开放连麦请求
     * @return
     */
    public boolean isOpenStatus() {
        // This is an exact, case-sensitive match, so "OPEN" does not count. The constant comes
        // first, so a null status returns false instead of throwing.
        return STATUS_OPEN.equals(status);
    }

    /**
     * 是否为老师分配连麦请求事件
     * @return
     */
    public boolean isTeacherEvent() {
        // TextUtils.isEmpty treats null and "" alike, so an absent teacherId makes this false.
        return !TextUtils.isEmpty(teacherId);
    }

    /**
     * 是否为助教变更连麦状态事件
     * @return
     */
    public boolean isStopLinkMicEvent() {
        // Always the exact negation of isTeacherEvent, so every event falls into exactly one of
        // the two kinds.
        return !isTeacherEvent();
    }

    /**
     * 是否是关闭连麦请求
     * @return
     */
    public boolean isCloseStatus() {
        return STATUS_CLOSE.equals(status);
    }

    @Override
    public String toString() {
        return "PolyvMicrophoneEvent{" + "EVENT='" + EVENT + '\'' + ", roomId='" + roomId + '\'' + ", status='" + status + '\'' + ", teacherId='" + teacherId + '\'' + ", userId='"
                + userId + '\'' + ", type='" + type + '\'' + '}';
    }
}
