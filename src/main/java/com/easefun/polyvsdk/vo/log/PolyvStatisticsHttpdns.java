/*
 * A statistics record under the "play" category that reports an httpdns event for one play and
 * video. Each constructor fills the base fields through the inherited setters, and the second one
 * also stores an error code.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsHttpdns extends PolyvStatisticsBase {

    public PolyvStatisticsHttpdns(@NonNull String playId, @NonNull String videoId, @NonNull String event) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
    }

    public PolyvStatisticsHttpdns(@NonNull String playId, @NonNull String videoId, @NonNull String event, String errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        setErrorCode(errorCode);
    }

    public static final String HTTPDNS_CHANGE_CDN = "httpdnsChangeCDN";

    /**
     * Restricts annotated strings to HTTPDNS_CHANGE_CDN. Because it has SOURCE retention, the
     * check is dropped after compilation and only helps tooling.
     */
    @StringDef({HTTPDNS_CHANGE_CDN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpdnsEvent {

    }

}
