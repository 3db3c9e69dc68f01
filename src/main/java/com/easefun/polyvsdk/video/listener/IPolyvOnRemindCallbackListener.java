package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 提醒的事件监听器
 */
public interface IPolyvOnRemindCallbackListener {
    /**
     * 提醒的回调
     */
    @MainThread
    void callback();
}
