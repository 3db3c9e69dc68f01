package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnPreparedListener2}替代
 */
@Deprecated
public interface IPolyvOnPreparedListener extends IMediaPlayer.OnPreparedListener {
}
