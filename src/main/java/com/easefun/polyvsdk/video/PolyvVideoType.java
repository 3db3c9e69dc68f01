/*
 * Integer codes for the four video types, which the play-URL builder switches on to choose how a
 * link is formed.
 */
package com.easefun.polyvsdk.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 说明: 视频类型常量
 */
public class PolyvVideoType {
    // MP4 视频
    public static final int MP4 = 1;
    // M3U8 视频(未加密)
    public static final int UNENCRYPTED_M3U8 = 2;
    // M3U8 视频(加密)
    public static final int ENCRYPTION_M3U8 = 3;
    // 源视频链接
    public static final int SOURCE = 4;

    /**
     * IntDef limits the annotated ints to these four codes at lint time; SOURCE retention keeps
     * the annotation out of the compiled class.
     */
    @IntDef({
            MP4,
            UNENCRYPTED_M3U8,
            ENCRYPTION_M3U8,
            SOURCE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoType {
    }
}
