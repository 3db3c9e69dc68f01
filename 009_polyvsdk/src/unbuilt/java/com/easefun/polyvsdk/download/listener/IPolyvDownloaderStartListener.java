/*
 * Main-thread callback fired when a download starts.
 */
package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;

public interface IPolyvDownloaderStartListener {

    @MainThread
    void onStart();
}
