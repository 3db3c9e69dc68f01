package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

/**
 * 下载的等待状态监听器接口
 */
public interface IPolyvDownloaderWaitingListener {
    /**
     * 下载的等待状态监听回调函数，在主线程回调，说明下载进入等待状态
     */
    @MainThread
    void onEnterWaiting();
}
