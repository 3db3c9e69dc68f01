/*
 * A snapshot of playback state: whether media is playing, plus position and duration in
 * milliseconds. All three fields are final and set once, so the values never change after
 * construction.
 */
package com.easefun.polyvsdk.vo;

/**
 * 播放状态：是否在播放，及当前位置和时长（毫秒）
 */
public class PolyvPlayStatusVO {
    private final boolean isPlaying;
    private final int currentPosition;
    private final int duration;

    public PolyvPlayStatusVO(boolean isPlaying, int currentPosition, int duration) {
        this.isPlaying = isPlaying;
        this.currentPosition = currentPosition;
        this.duration = duration;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getDuration() {
        return duration;
    }
}
