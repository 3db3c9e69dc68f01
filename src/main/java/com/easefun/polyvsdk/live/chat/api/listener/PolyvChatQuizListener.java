/*
 * Abstract callback that receives, on success, whether the channel has a quiz.
 */
package com.easefun.polyvsdk.live.chat.api.listener;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 频道是否有问答的回调
 */
public abstract class PolyvChatQuizListener extends NetUtilApiListener {
    public abstract void success(boolean hasQuiz);
}
