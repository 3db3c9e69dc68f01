/*
 * Builds playback statistics records for question events, either failing to fetch a question or
 * skipping one. The records are filed under the "play" module and take a numeric error code.
 */
package com.easefun.polyvsdk.vo.log;

import android.support.annotation.NonNull;
import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsQuestion extends PolyvStatisticsBase {
    @StringDef(value = {GET_QUESTION,
            SKIP_QUESTION})
    @Retention(RetentionPolicy.SOURCE)
    public @interface QuestionEvent {
    }

    public static final String GET_QUESTION = "getQuestion";    //获取问题失败
    public static final String SKIP_QUESTION = "skipQuestion";  //跳过提问

    public PolyvStatisticsQuestion(@NonNull String playId,
                                   @NonNull String videoId,
                                   @NonNull @QuestionEvent String event,
                                   @NonNull int errorCode) {
        super("play");
        setPlayId(playId);
        setVideoId(videoId);
        setEvent(event);
        // The int error code is stored as its decimal text, so 404 becomes "404". Because the
        // parameter is an int, there is no way to leave it out.
        setErrorCode(String.valueOf(errorCode));
    }
}
