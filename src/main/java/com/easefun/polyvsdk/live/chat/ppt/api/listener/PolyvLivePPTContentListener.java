/*
 * Abstract callback whose success receives the whole parsed list of PolyvLivePPTContentEntity at
 * once, while fail(message, code) is inherited from NetUtilApiListener.
 */
package com.easefun.polyvsdk.live.chat.ppt.api.listener;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

import java.util.List;

/**
 * 课件内容的回调
 */
public abstract class PolyvLivePPTContentListener extends NetUtilApiListener {
    public abstract void success(List<PolyvLivePPTContentEntity> pptContentEntities);
}
