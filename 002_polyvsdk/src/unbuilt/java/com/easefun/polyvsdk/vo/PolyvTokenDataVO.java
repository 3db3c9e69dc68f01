/*
 * Holds one token record read from a JSON object: the token text, the ids and name tied to it,
 * extra parameters, a ttl and two timestamps. formatJSONObject reads each key with a default and
 * passes all ten values to the constructor. After construction the object cannot change, because
 * every field is final and the class exposes only getters.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import org.json.JSONObject;

public class PolyvTokenDataVO {

    private final String token;
    private final String userId;
    private final String videoId;
    private final String viewerIp;
    private final String viewerId;
    private final String viewerName;
    private final String extraParams;
    /**
     * ttl is stored as given. Nothing here relates it to createdTime or expiredTime, and nothing
     * compares any of them with the clock.
     */
    private final int    ttl;
    private final long   createdTime;
    private final long   expiredTime;

    /**
     * Stores each argument as given, with no null or range checks. Only the formatJSONObject path
     * guarantees that the string fields are non-null.
     */
    public PolyvTokenDataVO(String token, String userId, String videoId, String viewerIp, String viewerId, String viewerName, String extraParams,
                            int ttl, long createdTime, long expiredTime) {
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
        // Prints all ten fields in declaration order, quoting the string fields.
        return "PolyvTokenDataVO{" +
                "token='" + token + '\'' +
                ", userId='" + userId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", viewerIp='" + viewerIp + '\'' +
                ", viewerId='" + viewerId + '\'' +
                ", viewerName='" + viewerName + '\'' +
                ", extraParams='" + extraParams + '\'' +
                ", ttl=" + ttl +
                ", createdTime=" + createdTime +
                ", expiredTime=" + expiredTime +
                '}';
    }

    @NonNull
    public static PolyvTokenDataVO formatJSONObject(@NonNull JSONObject jsonObject) {
        // A missing key gives "", so every string field built through this path is non-null.
        // optString also turns a non-string value, such as a number, into its text.
        String token = jsonObject.optString("token", "");
        String userId = jsonObject.optString("userId", "");
        String videoId = jsonObject.optString("videoId", "");
        String viewerIp = jsonObject.optString("viewerIp", "");
        String viewerId = jsonObject.optString("viewerId", "");
        String viewerName = jsonObject.optString("viewerName", "");
        String extraParams = jsonObject.optString("extraParams", "");
        // An absent or non-numeric ttl becomes 0, and absent times become 0L. A zero in these
        // fields can therefore mean either a real zero or a missing key.
        int ttl = jsonObject.optInt("ttl", 0);
        long createdTime = jsonObject.optLong("createdTime", 0L);
        long expiredTime = jsonObject.optLong("expiredTime", 0L);
        return new PolyvTokenDataVO(token, userId, videoId, viewerIp, viewerId, viewerName, extraParams, ttl, createdTime, expiredTime);
    }
}
