package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 视频大小改变的事件监听器
 */
public interface IPolyvOnVideoSizeChangedListener2 {
    /**
     * 视频大小改变的回调
     *
     * @param width     视频的宽
     * @param height    视频的高
     * @param sampleNum 采样宽比
     * @param sampleDen 采样高比
     */
    @MainThread
    void onVideoSizeChanged(int width, int height, int sampleNum, int sampleDen);
}
