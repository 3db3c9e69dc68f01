package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public interface DownloadListener {
    /**
     * 下载开始
     */
    public void onDownloadStart();

    /**
     * 下载成功
     */
    public void onDownloadSuccess();

    /**
     * 下载错误
     * @param reason 错误原因
     */
    public void onDownloadError(PolyvDownloaderErrorReason reason);

    /**
     * 下载进度
     * @param ratio 已下载大小
     * @param total 总下载大小
     */
    void onDownloadProgress(long ratio, long total);
}
