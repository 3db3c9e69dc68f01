package com.easefun.polyvsdk.video;

/**
 * 播放源的状态
 */
enum PlaySourceType {
    /**
     * 未播放
     */
    IDLE,

    /**
     * uri播放
     */
    URI_PLAY,

    /**
     * 本地播放
     */
    LOCAL_PLAY,

    /**
     * 在线播放
     */
    ONLINE_PLAY;
}
