package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 视频准备完成的事件监听器
 */
public interface IPolyvOnPreparedListener2 {
    /**
     * 准备完成的回调
     */
    @MainThread
    void onPrepared();
}
