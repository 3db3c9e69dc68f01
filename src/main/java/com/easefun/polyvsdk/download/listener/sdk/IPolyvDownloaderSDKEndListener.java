/*
 * Two no-argument callbacks, onSuccess and onFail, that return nothing.
 */
package com.easefun.polyvsdk.download.listener.sdk;

/**
 * 该监听器仅用于sdk内下载页开发，下载成功或失败时回调
 */
public interface IPolyvDownloaderSDKEndListener {
    void onSuccess();

    void onFail();
}
