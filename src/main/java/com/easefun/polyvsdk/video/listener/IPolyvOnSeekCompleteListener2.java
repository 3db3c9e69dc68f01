/*
 * Main-thread callback invoked when a seek finishes, with no position argument.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

public interface IPolyvOnSeekCompleteListener2 {
    @MainThread
    void onSeekComplete();
}
