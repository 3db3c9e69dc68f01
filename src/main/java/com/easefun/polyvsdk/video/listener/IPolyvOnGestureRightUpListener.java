package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 手势右侧抬起的事件监听器
 */
public interface IPolyvOnGestureRightUpListener {
    /**
     * 手势右侧抬起的回调
     *
     * @param isPinchMode    是否是捏合模式
     * @param isBlockTouchUp 是否阻止后续的抬起事件回调
     */
    @MainThread
    void callback(boolean isPinchMode, boolean isBlockTouchUp);
}
