/*
 * A "play" category statistics record for a video playback event that also carries the stream
 * bitrate. The three constructors chain into the five-argument one, passing empty strings for any
 * play id or error code that is left out. Every field is then set through the inherited setters.
 * The string constants list the event names that VideoPlayEvent accepts.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsVideoPlay extends PolyvStatisticsBase {

    /**
     * Stays 0 until a constructor or setBitrate assigns a value.
     */
    private int bitrate = 0;

    public PolyvStatisticsVideoPlay(@NonNull String videoId, int bitrate, @NonNull String event) {
        // With no play id, the record is sent with "" as its play id.
        this("", videoId, bitrate, event);
    }

    public PolyvStatisticsVideoPlay(@NonNull String playId, @NonNull String videoId, int bitrate, @NonNull String event) {
        // Passes "" as the error code, so events that are not errors still set the field.
        this(playId, videoId, bitrate, event, "");
    }

    public PolyvStatisticsVideoPlay(@NonNull String playId, @NonNull String videoId, int bitrate, @NonNull String event, @NonNull String errorCode) {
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

    public static final String PLAY_ERROR = "playError";

    public static final String BUFFER_TIMEOUT = "bufferTimeout";

    public static final String LOAD_TIMEOUT = "loadTimeout";

    public static final String VIDEOJSON_LOAD_TOOLONG = "loadVideoJsonTooLong";

    public static final String SEEK = "seek";

    public static final String PDX_LOAD_FAIL = "pdxLoadFail";

    public static final String MP4_HOST_IP_ANALYSIS = "mp4HostIPAnalysis";

    public static final String CUSTOM_KEY_TOKEN = "customKeyToken";

    public static final String TRACE_MEDIA_PLAYER_START_PLAY = "traceMediaPlayerStartPlay";

    /**
     * Has SOURCE retention, so the set of allowed event names is checked only at build time and is
     * not kept at runtime.
     */
    @StringDef({PLAY_ERROR, BUFFER_TIMEOUT, LOAD_TIMEOUT, VIDEOJSON_LOAD_TOOLONG, SEEK, PDX_LOAD_FAIL, MP4_HOST_IP_ANALYSIS, CUSTOM_KEY_TOKEN, TRACE_MEDIA_PLAYER_START_PLAY})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoPlayEvent {

    }

}
