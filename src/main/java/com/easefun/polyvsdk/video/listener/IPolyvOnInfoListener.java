package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnInfoListener}
 */
@Deprecated
public interface IPolyvOnInfoListener extends IMediaPlayer.OnInfoListener {
}
