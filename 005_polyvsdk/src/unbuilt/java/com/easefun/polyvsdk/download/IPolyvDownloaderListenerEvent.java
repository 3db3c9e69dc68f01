package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKStopListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;

/**
 * 下载器的监听方法
 */
public interface IPolyvDownloaderListenerEvent {

    /**
     * 设置下载进度监听器
     * @param listener
     */
    @Deprecated
    void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener);

    /**
     * 推荐使用 {@link #setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2)}
     *
     * 设置下载进度监听器
     * @param listener
     */
    @Deprecated
    void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener);

    /**
     * 设置下载进度监听器
     * @param listener
     */
    void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener);

    /**
     * 设置下载速度监听器
     * @param listener
     */
    void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener listener);

    /**
     * 推荐使用 {@link #setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2)}
     *
     * @param listener 开始前的回调
     */
    @Deprecated
    void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener listener);

    /**
     * @param listener 开始前的回调
     */
    void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 listener);

    /**
     * 推荐使用 {@link #setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2)}
     *
     * 设置下载开始监听器
     * @param listener
     */
    @Deprecated
    void setPolyvDownloadStartListener(IPolyvDownloaderStartListener listener);

    /**
     * 设置下载开始监听器
     * @param listener
     */
    void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 listener);

    /**
     * 设置暂停监听器
     * @param listener
     */
    void setPolyvDownloadStopListener(IPolyvDownloaderStopListener listener);

    /**
     * 设置视频信息的监听器
     * @param listener
     */
    void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener listener);

    /**
     * 设置解压监听器
     * @param listener
     */
    void setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener listener);

    /**
     * 设置等待监听器
     * @param listener
     */
    void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener listener);

    /**
     * 设置ppt下载的回调
     * @param listener
     */
    void setPolyvDownloadPptListener(IPolyvDownloaderPptListener listener);

    /**
     * 设置即将开始下载的监听器
     * @param listener
     */
    void setPolyvDownloadSDKBeforeStartListener(PolyvSDKBeforeStartListener listener);

    /**
     * 设置已经开始下载的监听器
     * @param listener
     */
    @Deprecated
    void setPolyvDownloadSDKStartListener(PolyvSDKStartListener listener);

    /**
     * 设置已经停止下载的监听器
     * @param listener
     */
    @Deprecated
    void setPolyvDownloadSDKStopListener(PolyvSDKStopListener listener);

    /**
     * 设置已经下载完成的监听器
     *
     * @param listener
     */
    @Deprecated
    void setPolyvDownloadSDKEndListener(PolyvSDKEndListener listener);

}
