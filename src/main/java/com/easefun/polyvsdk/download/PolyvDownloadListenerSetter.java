/*
 * Registration points for the listeners a downloader reports to. The app group covers progress,
 * speed, a before-start veto, start and stop. The SDK group (before-start, start, stop, end) is
 * what PolyvDownloaderManager attaches to run its queue, so replacing those on a managed
 * downloader detaches it from the queue. In AbstractPolyvDownloader each setter keeps one listener
 * per kind, so a new call replaces the old one and null removes it.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;

/**
 * AbstractPolyvDownloader implements every setter except setPolyvDownloadSpeedListener, which its
 * concrete subclasses must provide. Both before-start listeners must return true for a download to
 * start.
 */
public interface PolyvDownloadListenerSetter {
    /**
     * 设置下载进度监听器
     * 譬如，设置自定义进度条
     */
    @Deprecated
    void setPolyvDownloadProressListener(PolyvDownloadProgressListener downloadProgressListener);

    /**
     * 设置下载进度监听器
     * 譬如，设置自定义进度条
     */
    void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener downloadProgressListener);

    /**
     * 设置下载速度监听器
     * 譬如，设置自定义速度展示
     */
    void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener speedListener);

    /**
     * 在下载之前回调的监听器
     * 返回值为true，允许开始下载；返回值为false，不允许开始下载
     */
    void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener downloadBeforeStartListener);

    /**
     * 设置下载开始的监听器
     */
    void setPolyvDownloadStartListener(IPolyvDownloaderStartListener downloadStartListener);

    /**
     * 设置下载停止的监听器
     */
    void setPolyvDownloadStopListener(IPolyvDownloaderStopListener downloadStopListener);

    /**
     * 设置用于控制下载sdk开始前的处理监听器
     * 如果监听器返回为true才会开始下载，否则无法下载
     */
    void setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener polyvDownloadSDKBeforeStartListener);

    /**
     * 设置下载sdk开始的处理监听器
     * @deprecated 不建议使用
     */
    @Deprecated
    void setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener polyvDownloadSDKStartListener);

    /**
     * 设置下载sdk停止的处理监听器
     * @deprecated 不建议使用
     */
    @Deprecated
    void setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener polyvDownloadSDKStopListener);

    /**
     * 设置下载sdk结束的处理监听器
     * @deprecated 不建议使用
     */
    @Deprecated
    void setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener polyvDownloadSDKEndListener);
}
