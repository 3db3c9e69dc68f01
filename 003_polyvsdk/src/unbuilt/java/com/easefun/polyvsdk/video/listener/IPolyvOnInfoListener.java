package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnInfoListener2}替代
 */
@Deprecated
public interface IPolyvOnInfoListener extends IMediaPlayer.OnInfoListener {
}
