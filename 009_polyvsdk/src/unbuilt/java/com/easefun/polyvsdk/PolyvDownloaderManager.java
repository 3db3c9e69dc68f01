/*
 * Keeps one PolyvDownloader per key (vid, bitrate and HLS speed type) and limits how many run at
 * once. Each downloader it creates gets SDK listeners. The before-start listener admits the key
 * into downloadingList while a slot is free and otherwise parks it in waitingList. The stop,
 * success and fail listeners call updateDownloadQueue, which frees the slot and starts the first
 * waiting downloader still in the map. The map and both lists change only inside blocks
 * synchronized on the class. Bulk operations iterate a copy, so downloaders start or stop without
 * that lock held.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载管理类(用于保证PolyvDownloader对每个视频的唯一性)
 */
public class PolyvDownloaderManager {
    private PolyvDownloaderManager() { }

    /**
     * A LinkedHashMap, so the bulk operations visit downloaders in the order they were first
     * requested.
     */
    private static final LinkedHashMap<String, PolyvDownloader> polyvDownloaderMap = new LinkedHashMap<>();
    // 正在缓存的vid和bitrate组合
    private static final ArrayList<String> downloadingList = new ArrayList<>();
    // 排队开始缓存的vid和bitrate组合
    private static final ArrayList<String> waitingList = new ArrayList<>();
    // 缓存队列数量(0表示没有限制，缓存同时下载数量)
    private static int downloadQueueCount = 1;

    /**
     * 获取视频指定码率的下载器
     *
     * @return 返回指定参数的PolyvDownloader
     */
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull String vid, int bitrate) {
        return getPolyvDownloader(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 获取视频指定参数的下载器
     *
     * @return 返回指定参数的PolyvDownloader
     */
    @Deprecated
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull final String vid, final int bitrate, @NonNull final Video.HlsSpeedType hlsSpeedType) {
        final String key = getKey(vid, bitrate, hlsSpeedType);
        synchronized (PolyvDownloaderManager.class) {
            PolyvDownloader polyvDownloader = polyvDownloaderMap.get(key);
            // Created once per key and then reused, so every caller asking for the same vid,
            // bitrate and speed type shares one downloader and its listeners.
            if (polyvDownloader == null) {
                // 如果下载器为空
                polyvDownloader = new PolyvDownloader(vid, bitrate, hlsSpeedType);
                // 设置开始前的处理
                polyvDownloader.setPolyvDownloadSDKBeforeStartListener(new IPolyvDownloaderSDKBeforeStartListener() {
                    @Override
                    public boolean onBeforeStart() {
                        synchronized (PolyvDownloaderManager.class) {
                            String key = getKey(vid, bitrate, hlsSpeedType);
                            // For example, with downloadQueueCount 2 and keys A and B running, C
                            // sees size 2, which is not below 2, so it goes to waitingList and
                            // false is returned; with a count of 0 every key is admitted. Removing
                            // the key from waitingList on admission is how a promoted download
                            // leaves the queue.
                            if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                                // 没有限制，或者没超过限制，加入下载队列
                                downloadingList.add(key);
                                waitingList.remove(key);
                                return true;
                            }
                            // 超过队列数量限制，加入等待队列
                            if (!waitingList.contains(key)) {
                                waitingList.add(key);
                            }
                            return false;
                        }
                    }
                });
                // 设置停止后的处理
                polyvDownloader.setPolyvDownloadSDKStopListener(new IPolyvDownloaderSDKStopListener() {
                    @Override
                    public void onStop() {
                        // AbstractPolyvDownloader posts these SDK callbacks to the main looper, so
                        // the slot is released there.
                        updateDownloadQueue(key);
                    }
                });
                // 设置下载结束的处理
                polyvDownloader.setPolyvDownloadSDKEndListener(new IPolyvDownloaderSDKEndListener() {
                    @Override
                    public void onSuccess() {
                        updateDownloadQueue(key);
                    }

                    @Override
                    public void onFail() {
                        updateDownloadQueue(key);
                    }
                });
                // 放入集合
                polyvDownloaderMap.put(key, polyvDownloader);
            }
            return polyvDownloader;
        }
    }

    /**
     * 更新、开始队列中等待的下载
     */
    private static void updateDownloadQueue(String vid, int bitrate) {
        updateDownloadQueue(getKey(vid, bitrate));
    }

    private static void updateDownloadQueue(String key) {
        synchronized (PolyvDownloaderManager.class) {
            // Only a key that held a slot frees one; a key that was merely waiting is dropped in
            // the else branch without promoting anyone.
            if (downloadingList.contains(key)) {
                // 从下载队列移除
                downloadingList.remove(key);
                // 当前已经可以下载的，开始下一个等待的下载
                if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                    if (!waitingList.isEmpty()) {
                        PolyvDownloader polyvDownloader = null;
                        // Picks the earliest waiting key whose downloader is still in the map;
                        // keys removed by clearPolyvDownload are skipped, not removed.
                        for (String waitKey : waitingList) {
                            if (polyvDownloaderMap.containsKey(waitKey)) {
                                polyvDownloader = polyvDownloaderMap.get(waitKey);
                                break;
                            }
                        }
                        // If no waiting key maps to a downloader, nothing can be promoted, so the
                        // list is emptied.
                        if (polyvDownloader == null) {
                            waitingList.clear();
                        } else {
                            // 不从等待列表移除，因为start中成功会移除
                            polyvDownloader.start(polyvDownloader.getContext());
                        }
                    }
                }
            } else if (waitingList.contains(key)) {
                waitingList.remove(key);
            }
        }
    }

    /**
     * 判断是否是等待缓存
     */
    public static boolean isWaitingDownload(String vid, int bitrate) {
        String key = getKey(vid, bitrate);
        return waitingList.contains(key);
    }

    /**
     * 停止指定视频的下载并将其下载器移除
     *
     * @return 被清除的指定PolyvDownloader
     */
    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull final String vid, final int bitrate) {
        return clearPolyvDownload(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 停止指定视频的下载并将其下载器移除
     *
     * @return 被清除的指定PolyvDownloader
     */
    @Deprecated
    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull String vid, final int bitrate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // getPolyvDownloader creates a downloader if none exists, so a non-null instance is
        // returned. It is stopped with isDelete true before leaving the map, and later lookups
        // build a fresh one.
        PolyvDownloader polyvDownloader = getPolyvDownloader(vid, bitrate, hlsSpeedType);
        polyvDownloader.stop(true);
        synchronized (PolyvDownloaderManager.class) {
            polyvDownloaderMap.remove(getKey(vid, bitrate, hlsSpeedType));
        }
        return polyvDownloader;
    }

    /**
     * 开始全部的视频
     */
    @Deprecated
    public static void startAll() {
        startAll(null);
    }

    /**
     * 开始全部的视频
     */
    public static void startAll(Context context) {
        // Because it iterates a snapshot, the before-start listener can take the class lock during
        // start, and concurrent getPolyvDownloader calls cannot disturb the loop.
        for (Map.Entry<String, PolyvDownloader> entry : copyDownloaderMap().entrySet()) {
            PolyvDownloader polyvDownloader = entry.getValue();
            polyvDownloader.start(context);
        }
    }

    /**
     * Static synchronized locks the same class monitor as the blocks above.
     */
    private static synchronized Map<String, PolyvDownloader> copyDownloaderMap() {
        return new LinkedHashMap<>(polyvDownloaderMap);
    }

    /**
     * 获取指定vid和bitrate相应的key
     *
     * @return 返回指定vid和bitrate相应的key
     */
    @NonNull
    public static String getKey(@NonNull String vid, int bitrate) {
        return getKey(vid, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * 获取指定vid和bitrate相应的key
     *
     * @return 返回指定vid和bitrate相应的key
     */
    @Deprecated
    @NonNull
    public static String getKey(@NonNull String vid, int bitrate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // For example, vid "abc" at bitrate 2 gives "abc_2_" followed by the speed type's
        // getName(); finishKeys in startUnfinished must use this format.
        return vid + "_" + bitrate + "_" + hlsSpeedType.getName();
    }

    /**
     * 将未下载完成的视频的任务开启
     *
     * @param finishKeys 下载完成的视频的key列表
     * @see #getKey(String, int)
     */
    @Deprecated
    public static void startUnfinished(List<String> finishKeys) {
        startUnfinished(finishKeys, null);
    }

    /**
     * 将未下载完成的视频的任务开启
     *
     * @param finishKeys 下载完成的视频的key列表
     * @see #getKey(String, int)
     */
    public static void startUnfinished(List<String> finishKeys, Context context) {
        for (Map.Entry<String, PolyvDownloader> entry : copyDownloaderMap().entrySet()) {
            // A null or empty finishKeys starts every downloader; otherwise a downloader is
            // skipped if its exact key is listed.
            if (finishKeys != null && !finishKeys.isEmpty() && finishKeys.contains(entry.getKey())) {
                // 下载完成的
                continue;
            }
            PolyvDownloader polyvDownloader = entry.getValue();
            polyvDownloader.start(context);
        }
    }

    /**
     * 将全部下载中的任务停止
     */
    public static void stopAll() {
        synchronized (PolyvDownloaderManager.class) {
            // Clearing first means the stop callbacks from the loop below find nothing waiting, so
            // stopping one download does not promote another.
            waitingList.clear();
        }
        for (Map.Entry<String, PolyvDownloader> entry : copyDownloaderMap().entrySet()) {
            PolyvDownloader polyvDownloader = entry.getValue();
            polyvDownloader.stop();
        }
    }

    /**
     * 设置离线缓存队列数量(0表示没有限制，缓存同时下载数量)
     */
    public static void setDownloadQueueCount(int queueCount) {
        // Negative counts become 0, the no-limit value. A new count affects only later admissions,
        // so running downloads are not stopped when it is lowered.
        if (queueCount < 0) {
            queueCount = 0;
        }
        downloadQueueCount = queueCount;
    }

    /**
     * 获取离线缓存队列数量(0表示没有限制，缓存同时下载数量)
     */
    public static int getDownloadQueueCount() {
        return downloadQueueCount;
    }
}
