package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 辅助视频播放结束前后的事件监听器。
 */
public interface IPolyvOnAuxiliaryPlayEndListener {
    /**
     * 播放结束前的回调。
     *
     * @param isContinuousPlay 是否进行连续播放
     */
    @MainThread
    void onBeforeEnd(boolean isContinuousPlay);

    /**
     * 播放结束后的回调。
     */
    @MainThread
    void onAfterEnd();
}
