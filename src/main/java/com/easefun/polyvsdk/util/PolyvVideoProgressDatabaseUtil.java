/*
 * Reads playback progress through the progress database service that PolyvSDKClient holds. Each
 * method returns a neutral value, 0 or an empty list, when there is no service.
 */
package com.easefun.polyvsdk.util;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.videoProgress.VideoProgressDatabaseService;
import com.easefun.polyvsdk.vo.PolyvVideoProgressVO;

import java.util.ArrayList;

/**
 * 视频播放进度数据库
 */
public class PolyvVideoProgressDatabaseUtil {

    /**
     * 获取某个vid视频已经播放到的位置
     */
    public static int getVideoProgress(@NonNull String vid) {
        VideoProgressDatabaseService videoProgressService = PolyvSDKClient.getInstance().getVideoProgressService();
        if (videoProgressService == null) {
            // 0 when there is no service; the same value as for a video with no record.
            return 0;
        }
        PolyvVideoProgressVO polyvVideoProgressVO = videoProgressService.getVideoProgress(vid);
        if (polyvVideoProgressVO == null) {
            return 0;
        } else {
            // PolyvVodPlayerUtil treats this as milliseconds and divides it by 1000.
            return polyvVideoProgressVO.getProgress();
        }
    }

    /**
     * 列出所有视频播放进度记录
     *
     */
    @NonNull
    public static ArrayList<PolyvVideoProgressVO> listVideoProgress() {
        VideoProgressDatabaseService videoProgressService = PolyvSDKClient.getInstance().getVideoProgressService();
        if (videoProgressService == null) {
            // An empty list instead of null, matching the @NonNull contract.
            return new ArrayList<>(0);
        }
        return videoProgressService.listVideoProgress();
    }
}
