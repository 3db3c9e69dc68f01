package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnCompletionListener}
 */
 @Deprecated
public interface IPolyvOnCompletionListener extends IMediaPlayer.OnCompletionListener {
}
