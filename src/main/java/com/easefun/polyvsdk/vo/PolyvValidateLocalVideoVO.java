/*
 * Holds one result of checking for a local copy of a video: a result code, the file path found,
 * the video id and the bitrate. hasLocalVideo reads only the result code, while the HLS and MP4
 * checks read only the path's extension.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class PolyvValidateLocalVideoVO implements IPolyvValidateLocalVideoVO {

    @ResultType
    private final int result;
    private final String filePath;
    private final String videoId;
    private final int bitrate;

    public PolyvValidateLocalVideoVO(@ResultType int result, @Nullable String filePath, @NonNull String videoId, int bitrate) {
        this.result = result;
        this.filePath = filePath;
        this.videoId = videoId;
        this.bitrate = bitrate;
    }

    @ResultType
    @Override
    public int getResult() {
        return result;
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public String getVideoId() {
        return videoId;
    }

    @Override
    public int getBitrate() {
        return bitrate;
    }

    @Override
    public boolean hasLocalVideo() {
        // Only result 1 counts as having a local video; any other code means none.
        return result == 1;
    }

    @Deprecated
    @Override
    public boolean isM3u8Video() {
        return isHlsVideo();
    }

    @Override
    public boolean isHlsVideo() {
        // The extension check ignores case, so "a.M3U8" counts as HLS.
        return !TextUtils.isEmpty(filePath) && filePath.toLowerCase().endsWith(".m3u8");
    }

    @Override
    public boolean isMp4Video() {
        // Any non-empty path that does not end in .m3u8 counts as MP4, for example "a.flv". An
        // empty or null path is neither HLS nor MP4.
        return !TextUtils.isEmpty(filePath) && !isHlsVideo();
    }

    @Override
    public String toString() {
        return "PolyvValidateLocalVideoVO{" +
                "result=" + result +
                ", filePath='" + filePath + '\'' +
                ", videoId='" + videoId + '\'' +
                ", bitrate=" + bitrate +
                '}';
    }
}
