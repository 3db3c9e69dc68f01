/*
 * Main-thread callback for the teaser countdown end; no per-tick values are reported.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

public interface IPolyvOnTeaserCountDownListener {
    @MainThread
    void onEnd();
}
