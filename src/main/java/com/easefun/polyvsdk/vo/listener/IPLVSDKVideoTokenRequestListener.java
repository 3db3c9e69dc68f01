/*
 * A callback limited to library use by @RestrictTo that takes a video and an mp3 flag and returns
 * a boolean.
 */
package com.easefun.polyvsdk.vo.listener;

import android.support.annotation.RestrictTo;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface IPLVSDKVideoTokenRequestListener {

    boolean requestToken(PolyvVideoVO polyvVideo, boolean isMp3);

}
