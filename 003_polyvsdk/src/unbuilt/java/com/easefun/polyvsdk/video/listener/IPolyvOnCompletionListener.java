package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnCompletionListener2}替代
 */
@Deprecated
public interface IPolyvOnCompletionListener extends IMediaPlayer.OnCompletionListener {
}
