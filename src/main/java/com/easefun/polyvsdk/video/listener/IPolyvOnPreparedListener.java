package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnPreparedListener}
 */
@Deprecated
public interface IPolyvOnPreparedListener extends IMediaPlayer.OnPreparedListener {
}
