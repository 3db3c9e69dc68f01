/*
 * Int constants for what a download fetches: video 0, audio 1, ppt 2. StrategyType is a
 * runtime-retained marker annotation for such values.
 */
package com.easefun.polyvsdk.download;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 功能： 下载策略类型.
 */
public class PolyvDownloaderStrategyType {
    /**
     * 视频.
     */
    public static final int VIDEO = 0;
    /**
     * 音频.
     */
    public static final int AUDIO = 1;
    /**
     * ppt.
     */
    public static final int PPT = 2;

    @Retention(RetentionPolicy.RUNTIME)
    public @interface StrategyType {
    }
}
