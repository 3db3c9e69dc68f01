/*
 * Immutable pair of a video id and an int progress value, fixed by the constructor with no range
 * check on either value.
 */
package com.easefun.polyvsdk.vo;

/**
 * 获取视频观看进度返回的对象
 */
public class PolyvVideoProgressVO {
    private final String vid;
    private final int progress;

    public PolyvVideoProgressVO(String vid, int progress) {
        this.vid = vid;
        this.progress = progress;
    }

    public String getVid() {
        return vid;
    }

    public int getProgress() {
        return progress;
    }
}
