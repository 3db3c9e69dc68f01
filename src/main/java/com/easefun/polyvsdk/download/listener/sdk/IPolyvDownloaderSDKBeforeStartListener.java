package com.easefun.polyvsdk.download.listener.sdk;

/**
 * 该监听器仅用于sdk内下载页开发，用于控制是否能开始下载
 */
public interface IPolyvDownloaderSDKBeforeStartListener {
    /**
     * @return true to start, false to put the download into waiting
     */
    boolean onBeforeStart();
}
