/*
 * Immutable value object holding a token together with the user, video and viewer identifiers,
 * extra parameters and three numeric lifetime fields. fromJson fills it from a JSONObject, and
 * ApiResponse.fromJson uses the constructor with empty strings and zeros when a reply has no
 * payload.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class VideoToken {
    private final String token;
    private final String userId;
    private final String videoId;
    private final String viewerIp;
    private final String viewerId;
    private final String viewerName;
    private final String extraParams;
    private final int ttl;
    private final long createdTime;
    private final long expiredTime;

    public VideoToken(String token, String userId, String videoId, String viewerIp, String viewerId, String viewerName, String extraParams, int ttl, long createdTime, long expiredTime) {
        this.token = token;
        this.userId = userId;
        this.videoId = videoId;
        this.viewerIp = viewerIp;
        this.viewerId = viewerId;
        this.viewerName = viewerName;
        this.extraParams = extraParams;
        this.ttl = ttl;
        this.createdTime = createdTime;
        this.expiredTime = expiredTime;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getViewerIp() {
        return viewerIp;
    }

    public String getViewerId() {
        return viewerId;
    }

    public String getViewerName() {
        return viewerName;
    }

    public String getExtraParams() {
        return extraParams;
    }

    public int getTtl() {
        return ttl;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    @Override
    public String toString() {
        // Reads ttl directly and the other fields through getters, which gives the same text
        // because the getters only return the fields.
        return "token:" + getToken() + " userId:" + getUserId() + " videoId:" + getVideoId() + " viewerIp:" + getViewerIp() +
                " viewerId:" + getViewerId() + " viewerName:" + getViewerName() + " extraParams:" + getExtraParams() +
                " ttl:" + ttl + " createdTime:" + getCreatedTime() + " expiredTime:" + getExpiredTime();
    }

    @NonNull
    public static VideoToken fromJson(@NonNull JSONObject jsonObject) {
        // Each string key falls back to an empty string when absent, so a parsed token never holds
        // null for a missing key.
        String token = jsonObject.optString("token", "");
        String userId = jsonObject.optString("userId", "");
        String videoId = jsonObject.optString("videoId", "");
        String viewerIp = jsonObject.optString("viewerIp", "");
        String viewerId = jsonObject.optString("viewerId", "");
        String viewerName = jsonObject.optString("viewerName", "");
        String extraParams = jsonObject.optString("extraParams", "");
        // Numeric keys fall back to 0 when absent or not numeric, while a numeric string is
        // coerced: "ttl":"60" gives 60.
        int ttl = jsonObject.optInt("ttl", 0);
        // createdTime and expiredTime are read as longs, and nothing checks them against each
        // other or against ttl.
        long createdTime = jsonObject.optLong("createdTime", 0);
        long expiredTime = jsonObject.optLong("expiredTime", 0);
        return new VideoToken(token, userId, videoId, viewerIp, viewerId, viewerName, extraParams, ttl, createdTime, expiredTime);
    }
}
