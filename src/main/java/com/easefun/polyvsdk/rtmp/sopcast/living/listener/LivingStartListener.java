package com.easefun.polyvsdk.rtmp.sopcast.living.listener;

public interface LivingStartListener {
    /**
     * @param error 1 video type, 2 audio type, 3 video configuration, 4 audio configuration,
     *              5 camera, 6 audio, 7 echo cancellation, 8 Android version too old
     */
    void onLiveStartError(int error);

    void onLiveStartSuccess();
}
