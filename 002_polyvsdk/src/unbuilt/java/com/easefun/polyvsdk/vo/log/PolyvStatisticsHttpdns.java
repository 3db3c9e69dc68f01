/*
 * Builds a statistics record for a CDN switch made through HTTPDNS during playback. The record is
 * filed under the "play" module, and the HttpdnsEvent annotation limits the event to
 * HTTPDNS_CHANGE_CDN.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsHttpdns extends PolyvStatisticsBase {
    @StringDef(value = {HTTPDNS_CHANGE_CDN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface HttpdnsEvent {
    }

    //httpdns切换cdn
    public static final String HTTPDNS_CHANGE_CDN = "httpdnsChangeCDN";

    public PolyvStatisticsHttpdns(@NonNull String playId,
                                  @NonNull String videoId,
                                  @NonNull @HttpdnsEvent String event) {
        // No error code is set here, so it stays null unless setErrorCode is called later.
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
    }
}
