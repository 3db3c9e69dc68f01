/*
 * Main-thread callback receiving a non-null Video.ADMatter for an advertisement that is out; the
 * replacement passes PolyvADMatterVO.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.Video;

/**
 * @deprecated 被{@link IPolyvOnAdvertisementOutListener2}替代
 */
@Deprecated
public interface IPolyvOnAdvertisementOutListener {
    @MainThread
    void onOut(@NonNull Video.ADMatter admatter);
}
