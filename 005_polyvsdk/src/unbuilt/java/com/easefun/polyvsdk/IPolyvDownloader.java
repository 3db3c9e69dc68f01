package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * One download job. PolyvDownloaderManager identifies jobs by vid, bit rate, file type and HLS
 * speed type.
 */
public interface IPolyvDownloader {
    /**
     * 是否正在下载
     */
    boolean isDownloading();

    /**
     * 开始下载，已废弃，请使用 start(Context context)
     */
    @Deprecated
    void start();

    /**
     * 开始下载
     */
    void start(Context context);

    /**
     * 暂停下载
     */
    void stop();

    /**
     * @param delFile 删除之前下载的数据
     */
    void stop(boolean delFile);

    /**
     * 设置是否通过文件存在的进度下载
     *
     * @param callbackProgressWhereExists 是否通过文件存在的进度下载
     */
    void isCallbackProgressWhereExists(boolean callbackProgressWhereExists);

    boolean isCallbackProgressWhereExists();

    /**
     * 设置回调下载速度的时间间隔
     *
     * @param speedCallbackInterval 回调下载速度的时间间隔
     */
    void setSpeedCallbackInterval(int speedCallbackInterval);

    int getSpeedCallbackInterval();

    /**
     * 设置是否允许hls自适应码率
     *
     * @param allowAdaptiveBitrate 是否允许hls自适应码率
     */
    void setAllowAdaptiveBitrate(boolean allowAdaptiveBitrate);

    boolean isAllowAdaptiveBitrate();

    /**
     * 获取当前下载的上下文
     *
     * @return Context 上下文
     */
    Context getContext();

    boolean delete();

    /**
     * 删除本地的视频
     *
     * @return 本地删除是否成功
     */
    @Deprecated
    boolean deleteVideo();

    /**
     * These deprecated overloads take vid, bitRate and hlsSpeedType, the same values
     * PolyvDownloaderManager.getKey joins into a key.
     */
    @Deprecated
    boolean deleteVideo(@NonNull String vid, int bitRate);

    @Deprecated
    boolean deleteVideo(@NonNull String vid, int bitRate, @NonNull Video.HlsSpeedType hlsSpeedType);
}
