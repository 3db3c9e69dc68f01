package com.easefun.polyvsdk.download.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * 下载视频基础信息的监听器接口
 */
public interface IPolyvDownloaderVideoInfoListener {
    /**
     * 在主线程回调
     *
     * @param videoInfo 下载视频基础信息
     */
    @MainThread
    void onVideoInfo(@NonNull PolyvVideoVO videoInfo);
}
