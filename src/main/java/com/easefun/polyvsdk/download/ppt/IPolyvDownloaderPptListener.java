package com.easefun.polyvsdk.download.ppt;

import android.support.annotation.MainThread;

/**
 * 高清PPT下载监听器接口（下载失败时返回{@link PolyvPptErrorReason}中的错误类型）
 */
public interface IPolyvDownloaderPptListener {
    /**
     * 下载进度回调
     *
     * @param downloaded 当前的进度
     * @param size       总进度
     */
    @MainThread
    void onProgress(int downloaded, int size);

    /**
     * 下载成功回调
     */
    @MainThread
    void onSuccess();

    /**
     * 下载失败回调
     *
     * @param pptErrorReason    错误类型
     */
    @MainThread
    void onFailure(@PolyvPptErrorReason.PptErrorReason int pptErrorReason);
}
