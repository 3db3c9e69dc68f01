package com.easefun.polyvsdk.download;

/**
 * Every callback is empty, so subclasses override only the events they need.
 */
public class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadSuccess() {
    }

    @Override
    public void onDownloadError(String message, Throwable t) {
    }

    @Override
    public void onDownloadProgress(long downloaded, long total) {
    }

}
