/*
 * Implements every DownloadListener callback with an empty body, so a subclass overrides only the
 * events it cares about and ignores the rest.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public class DownloadListenerAdapter implements DownloadListener {

    @Override
    public void onDownloadStart() {
    }

    @Override
    public void onDownloadSuccess() {
    }

    @Override
    public void onDownloadError(PolyvDownloaderErrorReason error) {
    }

    @Override
    public void onDownloadProgress(long downloaded, long total) {
    }

    @Override
    public void onByte(int loadSize) {
    }

}
