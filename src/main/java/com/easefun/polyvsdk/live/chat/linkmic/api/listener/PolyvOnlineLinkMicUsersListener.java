/*
 * Abstract callback that gets the channel's online users and link-mic users as one entity when the
 * request succeeds.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.listener;

import com.easefun.polyvsdk.live.chat.linkmic.api.entity.PolyvOnlineLinkMicUsersEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 在线和连麦用户的回调
 */
public abstract class PolyvOnlineLinkMicUsersListener extends NetUtilApiListener {
    public abstract void success(PolyvOnlineLinkMicUsersEntity onlineLinkMicUsersEntity);
}
