/*
 * Main-thread callback receiving the non-null PolyvADMatterVO of an advertisement when it is out.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvADMatterVO;

public interface IPolyvOnAdvertisementOutListener2 {
    @MainThread
    void onOut(@NonNull PolyvADMatterVO admatter);
}
