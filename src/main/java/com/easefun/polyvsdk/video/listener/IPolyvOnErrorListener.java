package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnErrorListener}
 */
@Deprecated
public interface IPolyvOnErrorListener extends IMediaPlayer.OnErrorListener {
}
