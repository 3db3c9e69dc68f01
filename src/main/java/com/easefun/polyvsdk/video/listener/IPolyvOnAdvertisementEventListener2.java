/*
 * Main-thread callbacks fired when an advertisement is shown or clicked, each given its
 * PolyvADMatterVO.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;

public interface IPolyvOnAdvertisementEventListener2 {
    @MainThread
    void onShow(PolyvADMatterVO admatter);

    @MainThread
    void onClick(PolyvADMatterVO admatter);
}
