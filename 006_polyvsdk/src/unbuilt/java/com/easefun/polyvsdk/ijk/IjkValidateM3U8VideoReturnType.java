package com.easefun.polyvsdk.ijk;

/**
 * 校验M3U8视频返回的结果
 */

public class IjkValidateM3U8VideoReturnType {
    /*M3U8文件正常*/
    public static final int M3U8_CORRECT = 1;
    /*M3U8文件不存在*/
    public static final int M3U8_FILE_NOT_FOUND = 2;
    /*M3U8文件内容为空*/
    public static final int M3U8_FILE_CONTENT_EMPTY = 3;
    /*M3U8文件中的ts列表为空*/
    public static final int M3U8_TS_LIST_EMPTY = 4;
    /*本地视频ts子文件丢失*/
    public static final int M3U8_TS_FILE_NOT_FOUND = 5;
    /*key文件不存在*/
    public static final int M3U8_KEY_FILE_NOT_FOUND = 6;
}
