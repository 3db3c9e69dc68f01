package com.easefun.polyvsdk.download.listener;

import android.support.annotation.WorkerThread;

/**
 * 下载启动前的监听器
 */
public interface IPolyvDownloaderBeforeStartListener2 {
    /**
     * 在下载启动前回调，这里可以获取视频加密信息，通过加密信息判断是否有下载权限，默认都通过(例如返回true)
     * <p>
     * 此方法运行在工作线程，有宿主界面引用的情况下，注意防止内存泄露的发生
     *
     * @return 返回true表示下载启动不受影响，返回false表示阻止下载启动
     */
    @WorkerThread
    boolean onBeforeStart();
}
