package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载进度监听接口
 */
public interface PolyvDownloadCallback {
    /**
     * 开始下载
     */
    void onStart();

    /**
     * 下载成功
     */
    void onSuccess();

    /**
     * 下载出错
     */
    void onFail(PolyvDownloaderErrorReason errorReason);

    /**
     * 下载过程中的进度
     *
     * @param current 当前已下载的字节数
     * @param total 需要下载的总字节数
     */
    void onProgress(long current, long total);

    /**
     * 下载过程中的速度
     *
     * @param speed 当前的速度，单位是字节（byte）
     */
    void onSpeed(int speed);
}
