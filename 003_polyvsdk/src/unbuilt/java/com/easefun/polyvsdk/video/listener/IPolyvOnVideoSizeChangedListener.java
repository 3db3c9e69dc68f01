package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnVideoSizeChangedListener2}替代
 */
@Deprecated
public interface IPolyvOnVideoSizeChangedListener extends IMediaPlayer.OnVideoSizeChangedListener {
}
