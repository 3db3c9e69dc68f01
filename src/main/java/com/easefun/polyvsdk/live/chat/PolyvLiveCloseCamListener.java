/*
 * Declares one callback whose boolean tells whether the lecturer's camera is closed.
 */
package com.easefun.polyvsdk.live.chat;

/**
 * 讲师是否关闭摄像头的回调，在主线程调用
 */
public interface PolyvLiveCloseCamListener {
    void isCamClosed(boolean isCamClosed);
}
