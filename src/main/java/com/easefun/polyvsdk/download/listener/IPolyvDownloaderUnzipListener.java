package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

/**
 * 下载完成后的解压监听器接口
 */
public interface IPolyvDownloaderUnzipListener {
    /**
     * 在主线程回调解压的进度
     *
     * @param progress 解压的进度
     */
    @MainThread
    void onProgress(int progress);

    /**
     * 解压已完成，在主线程回调
     */
    @MainThread
    void onDone();
}
