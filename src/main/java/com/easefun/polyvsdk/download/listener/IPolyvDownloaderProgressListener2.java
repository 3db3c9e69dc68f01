package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载进度监听器接口(有优先级)
 */
public interface IPolyvDownloaderProgressListener2 {
    /**
     * 下载进度回调
     *
     * @param downloaded 已下载长度，单位为byte
     * @param total      文件总长度，单位为byte
     */
    @MainThread
    void onDownload(long downloaded, long total);

    /**
     * 下载成功回调
     *
     * @param priority    当前的优先级
     */
    @MainThread
    void onDownloadSuccess(int priority);

    /**
     * 下载失败回调
     *
     * @param reason 下载失败信息
     */
    @MainThread
    void onDownloadFail(@NonNull PolyvDownloaderErrorReason reason);
}
