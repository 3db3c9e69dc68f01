/*
 * Declares one callback, onStop, with no arguments and no result.
 */
package com.easefun.polyvsdk.download.listener.sdk;

/**
 * 该监听器仅用于sdk内下载页开发，用于控制下载状态
 */
public interface IPolyvDownloaderSDKStopListener {
    void onStop();
}
