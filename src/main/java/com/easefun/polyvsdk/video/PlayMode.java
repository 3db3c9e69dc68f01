/*
 * Names the player's modes: idle, URI, local and online playback.
 */
package com.easefun.polyvsdk.video;

/**
 * 播放模式
 */
enum PlayMode {
    IDLE,
    URI_PLAY,
    LOCAL_PLAY,
    ONLINE_PLAY,
}
