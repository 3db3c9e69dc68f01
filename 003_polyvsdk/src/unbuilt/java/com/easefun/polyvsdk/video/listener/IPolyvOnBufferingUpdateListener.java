package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnBufferingUpdateListener2}替代
 */
@Deprecated
public interface IPolyvOnBufferingUpdateListener extends IMediaPlayer.OnBufferingUpdateListener {
}
