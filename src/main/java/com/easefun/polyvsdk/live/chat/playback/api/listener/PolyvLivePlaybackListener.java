/*
 * Abstract callback that gets the parsed playback information entity when the request succeeds.
 */
package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLivePlaybackEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 直播回放信息的回调
 */
public abstract class PolyvLivePlaybackListener extends NetUtilApiListener {
    public abstract void success(PolyvLivePlaybackEntity playbackEntity);
}
