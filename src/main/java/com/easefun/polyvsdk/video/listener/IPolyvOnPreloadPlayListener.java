/*
 * Main-thread callback for preload playback; it declares onPlay alone, without pause.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

public interface IPolyvOnPreloadPlayListener {
    /**
     * 加载播放后的回调
     */
    @MainThread
    void onPlay();
}
