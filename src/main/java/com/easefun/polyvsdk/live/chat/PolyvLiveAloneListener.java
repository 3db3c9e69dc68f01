/*
 * Declares one no-argument callback for a live stream that carries video only.
 */
package com.easefun.polyvsdk.live.chat;

/**
 * 直播为单视频（无ppt）类型时的回调，在主线程调用
 */
public interface PolyvLiveAloneListener {
    void callLiveAlone();
}
