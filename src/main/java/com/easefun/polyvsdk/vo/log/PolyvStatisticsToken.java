/*
 * Builds playback statistics records for token problems under the "play" module. The two cases are
 * failing to get a token and a token that is invalid because the local clock differs too much from
 * the server's.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsToken extends PolyvStatisticsBase {
    @StringDef(value = {
            GET_TOKEN,
            TOKEN_TIME_CHASM
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TokenEvent {
    }

    public static final String GET_TOKEN = "getToken";   //获取token失败
    public static final String TOKEN_TIME_CHASM = "tokenTimeChasm";     //播放时检测到本地时间与服务器时间误差过大,导致token失效

    /**
     * Without an error code, the field is set to "" rather than left null.
     */
    public PolyvStatisticsToken(@NonNull String playId, @NonNull String videoId, @NonNull @TokenEvent String event) {
        this(playId, videoId, event, "");
    }

    public PolyvStatisticsToken(@NonNull String playId, @NonNull String videoId, @NonNull @TokenEvent String event, @NonNull String errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }
}
