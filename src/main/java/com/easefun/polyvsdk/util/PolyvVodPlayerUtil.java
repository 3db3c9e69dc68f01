/*
 * Reads saved playback progress for a video id: the resume position in seconds, and the time at
 * which that progress was saved.
 */
package com.easefun.polyvsdk.util;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

public class PolyvVodPlayerUtil {

    /**
     * 获取播放进度，用于继续播放的功能
     * @param vid
     * @return
     */
    public static int lastPositionWithVid(@NonNull String vid){
        // Treats the stored progress as milliseconds; integer division truncates, so 65999 becomes
        // 65 seconds.
        return PolyvVideoProgressDatabaseUtil.getVideoProgress(vid) / 1000;
    }

    /**
     * 获取播放进度的时间，用于最后观看时间的判断
     * @param vid
     * @return
     */
    public static long lastPositionTimestampWithVid(@NonNull String vid){
        VideoProgressDatabaseService vdbs = PolyvSDKClient.getInstance().getVideoProgressService();
        // 0 is returned both when the progress service is not available and when no record exists
        // for vid.
        if (vdbs == null){
            return 0;
        }
        PolyvVideoProgressVO polyvVideoProgressVO = vdbs.getVideoProgress(vid);
        if (polyvVideoProgressVO == null){
            return 0;
        }
        return polyvVideoProgressVO.getSaveTimeMillis();
    }
}
