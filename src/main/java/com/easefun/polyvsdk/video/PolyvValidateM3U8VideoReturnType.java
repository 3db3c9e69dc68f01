/*
 * Defines the int codes for the outcome of validating an M3U8 video: 1 means the resource passed,
 * and 2 to 6 each name a missing or empty piece: the m3u8 file, its content, the ts list, a ts
 * file or the key file.
 */
package com.easefun.polyvsdk.video;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * M3U8视频验证的返回类型常量定义。
 */
public class PolyvValidateM3U8VideoReturnType {
    /**
     * 资源正确，通过验证
     */
    public static final int M3U8_CORRECT = 1;

    /**
     * 未获取到m3u8文件
     */
    public static final int M3U8_FILE_NOT_FOUND = 2;

    /**
     * 获取到的m3u8文件内容为空
     */
    public static final int M3U8_FILE_CONTENT_EMPTY = 3;

    /**
     * 未获取到ts列表
     */
    public static final int M3U8_TS_LIST_EMPTY = 4;

    /**
     * 未获取到ts文件
     */
    public static final int M3U8_TS_FILE_NOT_FOUND = 5;

    /**
     * 未获取到key文件
     */
    public static final int M3U8_KEY_FILE_NOT_FOUND = 6;

    /**
     * With SOURCE retention this marker exists only in source code and carries no members or list
     * of values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ValidateM3U8VideoReturnType {
    }
}
