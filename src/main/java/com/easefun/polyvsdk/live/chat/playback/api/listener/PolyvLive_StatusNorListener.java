/*
 * Abstract callback reporting whether the channel is live and whether the lecturer is online.
 */
package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 直播状态的回调
 */
public abstract class PolyvLive_StatusNorListener extends NetUtilApiListener {
    public abstract void success(boolean isLiving, boolean isTeacherOnline);
}
