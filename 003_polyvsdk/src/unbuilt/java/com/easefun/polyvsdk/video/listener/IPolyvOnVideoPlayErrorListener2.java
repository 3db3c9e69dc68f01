package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * Reports the error as a plain int type rather than IjkVideoView.ErrorReason.
 */
public interface IPolyvOnVideoPlayErrorListener2 {
    /**
     * 视频播放错误的回调
     *
     * @param what 错误类型
     * @return 是否已处理
     */
    @MainThread
    boolean onVideoPlayError(int what);
}
