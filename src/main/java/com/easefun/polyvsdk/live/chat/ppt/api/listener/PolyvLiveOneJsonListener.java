/*
 * Abstract callback for the courseware image address request: subclasses implement success for the
 * parsed entity and get fail(message, code) from NetUtilApiListener.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.listener;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveOneJsonEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 课件图片地址列表的回调
 */
public abstract class PolyvLiveOneJsonListener extends NetUtilApiListener {
    public abstract void success(PolyvLiveOneJsonEntity oneJsonEntity);
}
