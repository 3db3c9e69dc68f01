package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

import com.easefun.polyvsdk.ijk.IjkVideoView;

/**
 * @deprecated 被{@link IPolyvOnVideoPlayErrorListener2}替代
 */
@Deprecated
public interface IPolyvOnVideoPlayErrorListener {
    /**
     * 视频播放错误的回调
     *
     * @param errorReason {@link IjkVideoView.ErrorReason}
     * @return 是否已处理
     */
    @MainThread
    boolean onVideoPlayError(IjkVideoView.ErrorReason errorReason);
}
