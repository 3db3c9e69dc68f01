/*
 * Builds playback statistics records under the "play" module for video JSON failures. The cases
 * are fetching the JSON, parsing the JSON that comes from JNI, and an invalid URL returned from
 * JNI. The three-argument constructor supplies an empty error code.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsVideoJSON extends PolyvStatisticsBase {
    /**
     * Source-retained, so only lint checks the event; the constructor stores any string it is
     * given.
     */
    @StringDef(value = {
            GET_VIDEO_JSON,
            JNI_GET_VIDEO_JSON,
            JNI_GET_URL
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoJSONEvent {
    }

    public static final String GET_VIDEO_JSON = "getVideoJSON"; // 获取视频json失败
    public static final String JNI_GET_VIDEO_JSON = "jniGetVideoJSON"; // 从jni获取json解析错误，或json没有内容
    public static final String JNI_GET_URL = "jniGetUrl"; // 从jni获取的地址无效

    public PolyvStatisticsVideoJSON(@NonNull String playId, @NonNull String videoId, @NonNull @VideoJSONEvent String event) {
        this(playId, videoId, event, "");
    }

    /**
     * Sets playId, videoId, event and errorCode after the base constructor has filled the time,
     * viewer and SDK fields.
     */
    public PolyvStatisticsVideoJSON(@NonNull String playId, @NonNull String videoId, @NonNull @VideoJSONEvent String event, @NonNull String errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }
}
