/*
 * Integer result codes returned by PolyvDownloaderUtils.deleteVideo. DELETE_VIDEO_SUCCESS means
 * success; each other value names the check or step that ended the call.
 */
package com.easefun.polyvsdk.download.constant;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 删除操作的返回结果
 */
public class PolyvDeleteVideoResult {
    /**
     * 删除成功
     */
    public static final int DELETE_VIDEO_SUCCESS = 1;

    /**
     * videoId错误
     */
    public static final int VIDEO_ID_ERROR = 2;
    /**
     * 码率错误
     */
    public static final int BITRATE_ERROR = 3;
    /**
     * 请设置下载路径
     */
    public static final int DOWNLOADER_DIR_NULL = 4;
    /**
     * 删除文件失败
     */
    public static final int DELETE_VIDEO_FILE_FAIL = 5;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeleteVideoResult {

    }
}
