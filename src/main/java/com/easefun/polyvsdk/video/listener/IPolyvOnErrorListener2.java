package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 播放错误的事件监听器
 */
public interface IPolyvOnErrorListener2 {
    /**
     * 播放错误的回调
     *
     * @return 是否已处理
     */
    @MainThread
    boolean onError();
}
