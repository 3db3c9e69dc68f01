/*
 * Abstract callback reporting three live-status flags: ended, currently live, and whether an HLS
 * address exists.
 */
package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 直播状态的回调：isEnd 未在直播且有回放地址
 */
public abstract class PolyvLive_StatusListener extends NetUtilApiListener {
    public abstract void success(boolean isEnd, boolean isLiving, boolean isHasHlsUrl);
}
