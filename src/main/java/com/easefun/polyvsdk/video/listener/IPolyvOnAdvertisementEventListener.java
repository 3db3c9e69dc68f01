/*
 * Main-thread callbacks for advertisement show and click, passing a Video.ADMatter rather than the
 * newer PolyvADMatterVO.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

import com.easefun.polyvsdk.Video;

/**
 * @deprecated 被{@link IPolyvOnAdvertisementEventListener2}替代
 */
@Deprecated
public interface IPolyvOnAdvertisementEventListener {
    @MainThread
    void onShow(Video.ADMatter admatter);

    @MainThread
    void onClick(Video.ADMatter admatter);
}
