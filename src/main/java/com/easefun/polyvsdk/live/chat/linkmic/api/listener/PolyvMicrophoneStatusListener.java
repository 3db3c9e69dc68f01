/*
 * Abstract callback that gets the parsed link-mic configuration, its type and open status, when
 * the request succeeds.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.listener;

import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvMicrophoneStatusEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 连麦配置的回调
 */
public abstract class PolyvMicrophoneStatusListener extends NetUtilApiListener {
    public abstract void success(PolyvMicrophoneStatusEntity microphoneStatusEntity);
}
