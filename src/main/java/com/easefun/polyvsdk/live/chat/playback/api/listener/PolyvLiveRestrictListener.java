/*
 * Abstract callback reporting whether the viewer can watch, along with an error code string.
 */
package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 直播可播放情况的回调；errorCode 的描述见 PolyvLiveRestrict.getTips
 */
public abstract class PolyvLiveRestrictListener extends NetUtilApiListener {
    public abstract void success(boolean canWatch, String errorCode);
}
