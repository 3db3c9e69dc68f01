/*
 * Deprecated callback set covering start, stop, failure, byte progress and success with bitrate.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 下载监听
 */
@Deprecated
public interface PolyvDownloaderLegacyListener {
    void onStart();

    void onStop();

    void onFail(PolyvDownloaderErrorReason reason);

    void onDownload(long fileSize, long cursor);

    void onSuccess(int bitrate);
}
