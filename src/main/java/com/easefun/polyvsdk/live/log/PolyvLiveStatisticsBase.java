/*
 * Log record for live statistics that sets its time to the current epoch milliseconds when it is
 * built and carries a channel ID for live log uploads.
 */
package com.easefun.polyvsdk.live.log;

import com.easefun.polyvsdk.vo.log.PolyvLogBase;

public class PolyvLiveStatisticsBase extends PolyvLogBase {
    /* 频道ID */
    private String channelId2;

    public PolyvLiveStatisticsBase(String type){
        super(type);
        setTime(String.valueOf(System.currentTimeMillis()));
    }

    public String getChannelId2() {
        return channelId2;
    }

    public void setChannelId2(String channelId2) {
        this.channelId2 = channelId2;
    }
}
