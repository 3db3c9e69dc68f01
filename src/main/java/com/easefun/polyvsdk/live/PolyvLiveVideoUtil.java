/*
 * Checks whether a playback URL is a platform temporary address, meaning it is non-empty and
 * contains one of three fixed host fragments.
 */
package com.easefun.polyvsdk.live;

import android.text.TextUtils;

public class PolyvLiveVideoUtil {

    /**
     * 判断视频播放地址是否是平台临时路径
     */
    public static boolean isTemporaryUrl(String playbackUrl) {
        return !TextUtils.isEmpty(playbackUrl) && (playbackUrl.contains("//videolib.media.example")
                || playbackUrl.contains("//rflive.media.example") || playbackUrl.contains("//oss-live-1.media.example"));
    }

}
