/*
 * Base for live statistics log records: it passes the module name to PolyvLogBase, stamps the
 * creation time and holds an extra channel id.
 */
package com.easefun.polyvsdk.live.log;

import com.easefun.polyvsdk.vo.log.PolyvLogBase;

public class PolyvLiveStatisticsBase extends PolyvLogBase {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private String channelId2;

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="构造方法">

    protected PolyvLiveStatisticsBase(String module) {
        super(module);
        // The time is set once, as epoch milliseconds in decimal text, when the object is
        // constructed.
        setTime(String.valueOf(System.currentTimeMillis()));
    }
    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="get set方法">

    public String getChannelId2() {
        return channelId2;
    }

    public void setChannelId2(String channelId2) {
        this.channelId2 = channelId2;
    }
    // </editor-fold>
}
