/*
 * Immutable record of one video found by PolyvDownloaderUtils' directory scan. It holds its
 * videoId, its bitrate and a PolyvDownloaderVideoStatus code telling whether it is complete.
 */
package com.easefun.polyvsdk.download.vo;

/**
 * 保存在本地的视频
 */
public class PolyvDownloaderVideoVO {
    private final String videoId;
    private final int bitrate;
    private final int downloaderVideoStatus;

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
        // Produces e.g. "videoId:abc123_a,bitrate:2,status:1".
        return "videoId:" + getVideoId() + "," +
                "bitrate:" + getBitrate() + "," +
                "status:" + getDownloaderVideoStatus();
    }
}
