package com.easefun.polyvsdk.video.listener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * @deprecated 被{@link IPolyvOnSeekCompleteListener2}替代
 */
@Deprecated
public interface IPolyvOnSeekCompleteListener extends IMediaPlayer.OnSeekCompleteListener {
}
