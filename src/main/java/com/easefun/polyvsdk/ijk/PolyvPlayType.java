/*
 * Playback modes; isNetPlay is true only for online and live playback.
 */
package com.easefun.polyvsdk.ijk;

/**
 * 播放的类型
 */

enum PolyvPlayType {
    IDLE, URI_PLAY, LOCAL_PLAY, ONLINE_PLAY, LIVE_PLAY;

    public static boolean isNetPlay(PolyvPlayType playType) {
        return playType == PolyvPlayType.ONLINE_PLAY || playType == PolyvPlayType.LIVE_PLAY;
    }
}
