/*
 * Pairs a fixed ErrorType with optional detail text. The type is set once in the constructor,
 * while the message can be changed later.
 */
package com.easefun.polyvsdk.live.video;

import android.support.annotation.NonNull;

/**
 * 直播播放错误的原因，由 {@link PolyvLiveVideoViewListener.OnVideoPlayErrorListener} 回调
 */
public class PolyvLivePlayErrorReason {
    public enum ErrorType {
        /** 无网络 */
        NETWORK_DENIED,
        /** 频道信息加载失败，或开启跑马灯时频道没有跑马灯信息 */
        CHANNEL_NULL,
        /** 频道信息的用户id与请求的不一致 */
        LIVE_UID_NOT_EQUAL,
        /** 频道信息的频道号与请求的不一致 */
        LIVE_CID_NOT_EQUAL,
        /** 限制信息加载失败 */
        RESTRICT_NULL,
        /** 限制观看，原因见 {@link #getErrorMsg()} */
        RESTRICT_ERROR,
        /** 重试后仍播放失败 */
        LIVE_PLAY_ERROR,
        /** 开始播放失败 */
        START_ERROR
    }

    private final ErrorType type;
    /**
     * Starts empty, so toString adds nothing unless a message is set.
     */
    private String errorMsg = "";

    public PolyvLivePlayErrorReason(@NonNull ErrorType type) {
        this.type = type;
    }

    @NonNull
    public ErrorType getType() {
        return type;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public String toString() {
        // A null or empty message gives only the type name; for example, RESTRICT_ERROR with
        // message "x" gives "RESTRICT_ERROR x".
        return type + (errorMsg == null || errorMsg.isEmpty() ? "" : " " + errorMsg);
    }
}
