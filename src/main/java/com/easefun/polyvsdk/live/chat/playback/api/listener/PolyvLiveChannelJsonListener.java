/*
 * Abstract callback that receives the parsed channel JSON entity once the channel-info request
 * succeeds.
 */
package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveChannelJsonEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 频道信息的回调
 */
public abstract class PolyvLiveChannelJsonListener extends NetUtilApiListener {
    public abstract void success(PolyvLiveChannelJsonEntity channelJsonEntity);
}
