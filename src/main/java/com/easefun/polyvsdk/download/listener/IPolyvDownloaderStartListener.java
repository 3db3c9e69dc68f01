package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

/**
 * @deprecated 请使用{@link IPolyvDownloaderStartListener2}代替
 * <p>
 * 下载开始监听器
 */
@Deprecated
public interface IPolyvDownloaderStartListener {
    /**
     * 下载开始回调
     * <p>
     * 此方法运行在主线程
     */
    @MainThread
    void onStart();

}
