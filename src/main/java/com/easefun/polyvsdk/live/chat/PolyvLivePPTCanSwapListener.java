/*
 * Declares one callback whose boolean tells whether video and PPT may swap places.
 */
package com.easefun.polyvsdk.live.chat;

/**
 * 是否可以切换视频和ppt画中画的回调，在主线程调用
 */
public interface PolyvLivePPTCanSwapListener {
    void canSwap(boolean isCanSwap);
}
