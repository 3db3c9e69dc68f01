/*
 * Main-thread callbacks that report a download's position against fileSize, its success, or its
 * failure with a non-null reason.
 */
package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public interface IPolyvDownloaderProgressListener {

    @MainThread
    void onDownload(long position, long fileSize);

    @MainThread
    void onDownloadSuccess();
		/**
		 * 失败的回调
		 */
    @MainThread
    void onDownloadFail(@NonNull PolyvDownloaderErrorReason errorReason);

}
