/*
 * Builds playback statistics records under the "play" module, carrying a bitrate as well as the
 * shared fields. The shorter constructors chain into the full one, filling a missing playId or
 * errorCode with an empty string. The VideoPlayEvent annotation limits the event to the six
 * constants below.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsVideoPlay extends PolyvStatisticsBase {
    /**
     * Source-retained, so the allowed values are checked only by lint; at run time any string is
     * accepted.
     */
    @StringDef(value = {
            PLAY_ERROR,
            BUFFER_TIMEOUT,
            LOAD_TIMEOUT,
            VIDEOJSON_LOAD_TOOLONG,
            SEEK,
            MP4_HOST_IP_ANALYSIS
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPlayEvent {
    }

    public static final String PLAY_ERROR = "playError"; // 播放错误
    public static final String BUFFER_TIMEOUT = "bufferTimeout"; // 音视频缓冲超时
    public static final String LOAD_TIMEOUT = "loadTimeout"; // 音视频加载超时
    public static final String VIDEOJSON_LOAD_TOOLONG = "loadVideoJsonTooLong"; // 播放状态视频json加载时间过长
    public static final String SEEK = "seek"; // 播放状态用户拖动视频
    public static final String MP4_HOST_IP_ANALYSIS = "mp4HostIPAnalysis"; // 播放状态mp4域名解析的ip不正确

    //清晰度
    private int bitrate = 0;

    /**
     * Used when no play session id is known: playId and errorCode both become "".
     */
    public PolyvStatisticsVideoPlay(@NonNull String videoId, int bitrate, @NonNull @VideoPlayEvent String event) {
        this("", videoId, bitrate, event);
    }

    public PolyvStatisticsVideoPlay(@NonNull String playId, @NonNull String videoId, int bitrate, @NonNull @VideoPlayEvent String event) {
        this(playId, videoId, bitrate, event, "");
    }

    /**
     * The base constructor runs first and stamps the time, viewer and SDK fields; the lines below
     * then add the event-specific fields.
     */
    public PolyvStatisticsVideoPlay(@NonNull String playId, @NonNull String videoId, int bitrate, @NonNull @VideoPlayEvent String event, @NonNull String errorCode) {
        super("play");

        this.bitrate = bitrate;
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }

    public int getBitrate() {
        return bitrate;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }
}
