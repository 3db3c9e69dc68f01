/*
 * Integer states given to each video found by the download directory scan: complete and playable,
 * or incomplete.
 */
package com.easefun.polyvsdk.download.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 保存在本地的视频状态
 */
public class PolyvDownloaderVideoStatus {
    /**
     * 视频正常，可进行播放操作
     */
    public static final int VIDEO_CORRECT = 1;
    /**
     * 视频不完整，可进行缓存操作
     */
    public static final int VIDEO_INCOMPLETE = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloaderVideoStatus {

    }
}
