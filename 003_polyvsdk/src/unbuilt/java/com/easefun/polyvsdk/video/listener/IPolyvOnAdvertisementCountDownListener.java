/*
 * Main-thread callbacks reporting advertisement countdown values and the end of the countdown.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

public interface IPolyvOnAdvertisementCountDownListener {
    @MainThread
    void onCountDown(int countDown);

    @MainThread
    void onEnd();
}
