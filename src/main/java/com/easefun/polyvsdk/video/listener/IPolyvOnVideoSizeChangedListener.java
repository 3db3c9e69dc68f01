package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnVideoSizeChangedListener}
 */
@Deprecated
public interface IPolyvOnVideoSizeChangedListener extends IMediaPlayer.OnVideoSizeChangedListener {
}
