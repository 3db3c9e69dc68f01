/*
 * Main-thread callback receiving the current download speed in kilobytes per second.
 */
package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

public interface IPolyvDownloaderSpeedListener {
    /**
     * 下载速度的回调
     */
    @MainThread
    void onSpeed(int kbPerSecond);
}
