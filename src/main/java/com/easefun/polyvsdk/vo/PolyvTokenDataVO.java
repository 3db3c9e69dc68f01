/*
 * Immutable record of a playback token together with viewer, statistics and timing fields.
 * formatJSONObject reads each field from a JSON object with a fallback, then passes them all to
 * the constructor. The constructor stores its values as given and does no checks, so an empty
 * token or a zero expiry time can occur. Each getter returns the stored value unchanged.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import org.json.JSONObject;

/**
 * 播放器生成的token信息，从返回结果中获得
 */
public class PolyvTokenDataVO {
    /**
     * 播放token
     */
    private final String token;
    /**
     * 用户Id
     */
    private final String userId;
    /**
     * 视频id
     */
    private final String videoId;
    /**
     * 自定义访客ip
     */
    private final String viewerIp;
    /**
     * 自定义观看者id
     */
    private final String viewerId;
    /**
     * 自定义访问名称
     */
    private final String viewerName;
    /**
     * 统计需要的自定义参数
     */
    private final String extraParams;
    /**
     * 有效期
     */
    private final int ttl;
    /**
     * 创建时间
     */
    private final long createdTime;
    /**
     * 过期时间
     */
    private final long expiredTime;

    /**
     * 构造器
     *
     * @param token        播放token
     * @param userId       用户Id
     * @param videoId      视频id
     * @param viewerIp     自定义访客ip
     * @param viewerId     自定义观看者id
     * @param viewerName   自定义访问者昵称
     * @param extraParams  统计需要的自定义参数
     * @param ttl          有效期
     * @param createdTime  创建时间
     * @param expiredTime  过期时间
     */
    public PolyvTokenDataVO(String token, String userId, String videoId, String viewerIp, String viewerId, String viewerName, String extraParams, int ttl, long createdTime, long expiredTime) {
        // ttl, createdTime and expiredTime are kept as three separate numbers; none of them is
        // computed from the others.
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

    /**
     * Lists all ten fields in declaration order, the token text included.
     */
    @Override
    public String toString() {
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

    /**
     * Absent keys give an empty string for the seven string fields and 0 for ttl, createdTime and
     * expiredTime. The Android org.json opt getters also turn numeric strings into numbers, so
     * "ttl":"300" yields 300, while a non-numeric value falls back to 0. The result is always a
     * new object, never null.
     */
    @NonNull
    public static PolyvTokenDataVO formatJSONObject(@NonNull JSONObject jsonObject) {
        String token = jsonObject.optString("token", "");
        String userId = jsonObject.optString("userId", "");
        String videoId = jsonObject.optString("videoId", "");
        String viewerIp = jsonObject.optString("viewerIp", "");
        String viewerId = jsonObject.optString("viewerId", "");
        String viewerName = jsonObject.optString("viewerName", "");
        String extraParams = jsonObject.optString("extraParams", "");
        int ttl = jsonObject.optInt("ttl", 0);
        long createdTime = jsonObject.optLong("createdTime", 0);
        long expiredTime = jsonObject.optLong("expiredTime", 0);
        return new PolyvTokenDataVO(token, userId, videoId, viewerIp, viewerId, viewerName, extraParams, ttl, createdTime, expiredTime);
    }
}
