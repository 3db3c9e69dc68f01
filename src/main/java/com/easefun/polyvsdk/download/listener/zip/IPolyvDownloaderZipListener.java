package com.easefun.polyvsdk.download.listener.zip;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

import java.util.ArrayList;

/**
 * 多媒体zip监听器接口
 */
public interface IPolyvDownloaderZipListener {

    /***
     * 多媒体进度回调
     *
     * @param downloaded 已下载长度，单位为byte
     * @param total      文件总长度，单位为byte
     */
    void onDownloadProgress(long downloaded, long total);

    /**
     * 下载成功回调
     */
    void onDownloadComplete();

    /**
     * 下载失败回调
     *
     * @param zipPath   zip路径
     * @param reason    下载失败信息
     * @param exception 异常信息
     * @param logs      日志信息
     */
    void onDownloadError(@NonNull String zipPath,
                         @NonNull PolyvDownloaderErrorReason reason,
                         @Nullable ArrayList<String> exception, @Nullable ArrayList<String> logs);

    /**
     * 状态变更回调
     *
     * @param state state状态
     */
    void onStateChange(int state);
}
