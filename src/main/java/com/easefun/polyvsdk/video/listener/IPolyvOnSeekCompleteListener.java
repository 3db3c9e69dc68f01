package com.easefun.polyvsdk.video.listener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * @deprecated use {@link IMediaPlayer.OnSeekCompleteListener}
 */
@Deprecated
public interface IPolyvOnSeekCompleteListener extends IMediaPlayer.OnSeekCompleteListener {
}
