/*
 * Main-thread callback receiving a PolyvSRTItemVO; the argument is nullable, so implementations
 * must handle null.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

public interface IPolyvOnVideoSRTListener {
    @MainThread
    void onVideoSRT(@Nullable PolyvSRTItemVO srtItemVO);
}
