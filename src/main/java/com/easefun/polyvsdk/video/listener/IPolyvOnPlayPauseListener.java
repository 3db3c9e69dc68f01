package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 播放/暂停的事件监听器
 */
public interface IPolyvOnPlayPauseListener {
    /**
     * 暂停回调
     */
    @MainThread
    void onPause();

    /**
     * 播放回调
     */
    @MainThread
    void onPlay();

    /**
     * 播放结束的回调
     */
    @MainThread
    void onCompletion();
}
