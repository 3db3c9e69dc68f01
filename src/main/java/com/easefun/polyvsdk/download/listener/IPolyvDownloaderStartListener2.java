package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

/**
 * 下载开始监听器
 */
public interface IPolyvDownloaderStartListener2 {
    /**
     * 下载开始回调
     * <p>
     * 此方法运行在主线程
     */
    @MainThread
    void onStart();

}
