/*
 * Main-thread callback receiving a non-null type string when a teaser is out.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

public interface IPolyvOnTeaserOutListener {
    @MainThread
    void onOut(@NonNull String type);
}
