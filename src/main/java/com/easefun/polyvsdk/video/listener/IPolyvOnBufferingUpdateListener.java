package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnBufferingUpdateListener}
 */
@Deprecated
public interface IPolyvOnBufferingUpdateListener extends IMediaPlayer.OnBufferingUpdateListener {
}
