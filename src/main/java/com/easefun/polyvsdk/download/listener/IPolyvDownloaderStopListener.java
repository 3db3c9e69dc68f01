/*
 * Main-thread callback fired when a download stops.
 */
package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

public interface IPolyvDownloaderStopListener {

    @MainThread
    void onStop();
}
