/*
 * Reads the resume point and the time it was saved for a video id from the progress database
 * service held by PolyvSDKClient. Either value comes back as 0 when there is no service or no
 * record.
 */
package com.easefun.polyvsdk.util;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

/**
 * 保留点播的有关历史功能
 */
public class PolyvVodPlayerUtil {

    /**
     * 上次看到的位置
     *
     * @return 单位为秒
     */
    public static int lastPositionWithVid(@NonNull String vid) {
        // Integer division turns the stored milliseconds into whole seconds, truncating, so 65999
        // becomes 65; with no record the result is 0.
        return PolyvVideoProgressDatabaseUtil.getVideoProgress(vid)/1000;
    }

    /**
     * 上次看到的位置的保存事件的时间戳
     *
     * @return 时间戳 (毫秒)
     */
    public static long lastPositionTimestampWithVid(@NonNull String vid) {
        VideoProgressDatabaseService videoProgressService = PolyvSDKClient.getInstance().getVideoProgressService();
        if (videoProgressService == null) {
            // 0 covers both a missing service and a missing record, so callers cannot tell these
            // apart from a real zero.
            return 0L;
        }
        PolyvVideoProgressVO polyvVideoProgressVO = videoProgressService.getVideoProgress(vid);
        if (polyvVideoProgressVO == null) {
            return 0L;
        } else {
            return polyvVideoProgressVO.getSaveTimeMillis();
        }
    }

}
