/*
 * Callback for a Video load; it runs on the main thread and may receive null.
 */
package com.easefun.polyvsdk.vo.listener;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.Video;

public interface PolyvVideoVOLoadedListener {
    @MainThread
    void onloaded(@Nullable Video video);
}
