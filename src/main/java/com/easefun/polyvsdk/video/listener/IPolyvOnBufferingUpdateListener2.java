package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 缓冲进度更新的事件监听器
 */
public interface IPolyvOnBufferingUpdateListener2 {
    /**
     * 缓冲进度更新的回调
     *
     * @param percent 缓冲进度
     */
    @MainThread
    void onBufferingUpdate(int percent);
}
