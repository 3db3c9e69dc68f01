package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnErrorListener2}替代
 */
@Deprecated
public interface IPolyvOnErrorListener extends IMediaPlayer.OnErrorListener {
}
