/*
 * Holds one local lookup result: a status (valid, missing or invalid), the file path and a type
 * code. The constructors set all three fields, and the fields cannot change after that.
 */
package com.easefun.polyvsdk.video;

import android.support.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

class LocalVideoResult {

    /**
     * 视频有效
     */
    static final int STATUS_VALID = 1;
    /**
     * 视频丢失，无此视频
     */
    static final int STATUS_MISSING = 2;
    /**
     * 非法状态，对应的视频不完整
     */
    static final int STATUS_INVALID = 3;

    @Retention(RetentionPolicy.SOURCE)
    @interface Status {
    }

    @Status
    private final int status;
    private final String path;
    private final int videoType;

    /**
     * If no type is given, the type defaults to PolyvVideoType.MP4. loadLocalVideo relies on this
     * for files found outside the M3U8 path.
     */
    LocalVideoResult(@Status int status, @Nullable String path) {
        this(status, path, PolyvVideoType.MP4);
    }

    LocalVideoResult(@Status int status, @Nullable String path, int videoType) {
        this.status = status;
        this.path = path;
        this.videoType = videoType;
    }

    public int getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    int getVideoType() {
        return videoType;
    }
}
