/*
 * Main-thread callback reporting the play status as an int code.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

public interface IPolyvOnVideoStatusListener {
    @MainThread
    void onStatus(int playStatus);
}
