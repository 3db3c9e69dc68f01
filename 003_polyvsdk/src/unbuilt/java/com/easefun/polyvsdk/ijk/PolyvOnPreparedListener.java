/*
 * Prepared callback that, once the player is ready, passes the path given at construction to
 * SDKUtil.saveVideo.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyvsdk.SDKUtil;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 *  IjkPlayer准备就绪的监听器实现
 */
@Deprecated
public class PolyvOnPreparedListener implements OnPreparedListener {
    private String path;
    private String videoId;

    public PolyvOnPreparedListener(String path, String videoId) {
        this.path = path;
        this.videoId = videoId;
    }

    /**
     *  准备就绪后回调，路径非空时保存视频
     */
    @Override
    public void onPrepared(IMediaPlayer mp) {
        // Null or empty paths are skipped; otherwise videoId must be non-empty, because charAt(0)
        // throws on an empty string and only that first char is passed.
        if (path != null && path.length() > 0)
        SDKUtil.saveVideo(path, videoId.charAt(0));
    }
}
