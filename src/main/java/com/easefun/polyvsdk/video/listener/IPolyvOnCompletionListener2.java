package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 播放结束的事件监听器
 */
public interface IPolyvOnCompletionListener2 {
    /**
     * 播放结束的回调
     */
    @MainThread
    void onCompletion();
}
