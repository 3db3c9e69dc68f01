/*
 * Contract for one video's download: starting it, stopping it (optionally deleting its files),
 * reporting whether it is running, tuning progress and speed callbacks, and deleting the
 * downloaded video.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;

public interface IPolyvDownloader {
    void start();

    /**
     * 开始下载
     * @param context 触发开始下载的Context
     */
    void start(Context context);

    /**
     * 停止下载
     */
    void stop();

    /**
     * 停止下载
     */
    void stop(boolean isDelete);

    /**
     * 判断是否正在下载
     */
    boolean isDownloading();

    /**
     * 设置是否回调进度
     */
    void isCallbackProgressWhereExists(boolean isCallbackProgressWhereExists);

    /**
     * 查看是否回调进度
     */
    boolean isCallbackProgressWhereExists();

    /**
     * 设置速度回调的时间间隔（单位：毫秒）
     */
    void setSpeedCallbackInterval(int speedCallbackInterval);

    /**
     * 获取速度回调的时间间隔（单位：毫秒）
     */
    int getSpeedCallbackInterval();

    /**
     * PolyvDownloaderManager passes this value back into start(Context) when it promotes a queued
     * download.
     */
    Context getContext();


    boolean deleteVideo();

    /**
     * 删除视频文件
     */
    @Deprecated
    boolean deleteVideo(@NonNull String vid, int bitrate);

    /**
     * 删除视频文件
     */
    @Deprecated
    boolean deleteVideo(@NonNull String vid, int bitrate, @NonNull Video.HlsSpeedType hlsSpeedType);
}
