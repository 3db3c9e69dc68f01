package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;

/**
 * The downloader's speed meter: the speed timer under the names PolyvDownloader calls. The speed
 * is reported every interval (default 1000 ms) on the main thread.
 */
public class PolyvDownloaderSpeed extends PolyvDownloadSpeedTimer {

    public void add(int bytes) {
        addBytes(bytes);
    }

    public void setSpeedCallbackInterval(int millisecond) {
        setSpeedInterval(millisecond);
    }

    public int getSpeedCallbackInterval() {
        return getSpeedInterval();
    }
}
