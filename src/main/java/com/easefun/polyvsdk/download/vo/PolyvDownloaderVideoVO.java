/*
 * Immutable value holder pairing a video ID with a bitrate and a download status, all fixed at
 * construction and read through getters.
 */
package com.easefun.polyvsdk.download.vo;

/**
 * 下载视频的视频\码率组合的描述
 */
public class PolyvDownloaderVideoVO {
    // 视频ID
    private final String videoId;
    // 码率
    private final int bitrate;
    // 视频下载状态
    private final int downloaderVideoStatus;

    /**
     * Stores the arguments as given without checks, so a null videoId or any bitrate or status
     * value is accepted.
     */
    public PolyvDownloaderVideoVO(String videoId, int bitrate, int downloaderVideoStatus) {
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.downloaderVideoStatus = downloaderVideoStatus;
    }

    public String getVideoId() {
        return videoId;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getDownloaderVideoStatus() {
        return downloaderVideoStatus;
    }

    @Override
    public String toString() {
        // A null videoId prints as 'null' inside the quotes.
        return "PolyvDownloaderVideoVO{" +
                "videoId='" + videoId + '\'' +
                ", bitrate=" + bitrate +
                ", downloaderVideoStatus=" + downloaderVideoStatus +
                '}';
    }
}
