package com.easefun.polyvsdk;

import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;

/**
 * 视频注册下载进度的监听器
 */
@Deprecated
public interface PolyvDownloadProgressListener extends IPolyvDownloaderProgressListener { }
