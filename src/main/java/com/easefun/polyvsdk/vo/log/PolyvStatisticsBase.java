/*
 * Adds a video id to the log base and fills the shared fields at construction, using the SDK
 * client singleton and system values.
 */
package com.easefun.polyvsdk.vo.log;

import com.easefun.polyvsdk.PolyvSDKClient;

public class PolyvStatisticsBase extends PolyvLogBase {
    private String videoId;  //视频id

    public PolyvStatisticsBase(String module) {
        super(module);
        // Goes through setViewerId, so an empty viewer id from the client is stored as null.
        setViewerId(PolyvSDKClient.getInstance().getViewerId());
        setUserId2(PolyvSDKClient.getInstance().getUserId());
        setVersion2(PolyvSDKClient.getSdkNameVersion());
        setUserAgent(System.getProperty("http.agent"));
        // Taken when the record is constructed, as decimal milliseconds since the epoch.
        setTime(String.valueOf(System.currentTimeMillis()));
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
