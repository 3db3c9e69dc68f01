/*
 * Hands out one shared downloader per video, bitrate, file type and speed type, and limits how
 * many run at once. getPolyvDownloader creates each downloader on its first request and stores it
 * in a static map. It also wires three listeners to it: canStart admits the key to downloadingList
 * or parks it in waitingList, while stop, success and failure all call updateDownloadQueue to free
 * the slot and start the first waiting downloader. Every list and map is static, so all callers in
 * the process share the same queue, which the class lock guards. Downloaders for file type 2 live
 * in a separate map and get none of these listeners.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvDownloadSDKStopListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * description：视频缓存管理器, 非单例
 */

public class PolyvDownloaderManager {

    /**
     * Keyed by getKey strings; LinkedHashMap keeps creation order, so startAll, startUnfinished
     * and stopAll walk downloaders in the order they were first requested.
     */
    private static final LinkedHashMap<String, PolyvDownloader> polyvDownloaderMap = new LinkedHashMap<>();
    /**
     * Holds only file type 2 downloaders, keyed with the automatic bitrate and given no queue
     * listeners, so they never enter downloadingList or waitingList.
     */
    private static final LinkedHashMap<String, PolyvDownloader> polyvPptDownloaderMap = new LinkedHashMap<>();

    /**
     * 下载全局队列
     */
    private static final ArrayList<String> downloadingList = new ArrayList<>();
    /**
     * 等待下载队列
     */
    private static final ArrayList<String> waitingList = new ArrayList<>();

    /**
     * One worker thread is handed to every downloader in polyvDownloaderMap, so the tasks they
     * submit run one after another on it.
     */
    private static final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Only static members are used, so no instances are made.
     */
    private PolyvDownloaderManager() {
    }

    /**
     * Shortcut for file type 0 at 1x speed; calling it twice with the same arguments returns the
     * same instance.
     */
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull String vid, int bitRate) {
        return getPolyvDownloader(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull String vid, int bitRate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        return getPolyvDownloader(vid, bitRate, 0, hlsSpeedType);
    }

    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        return getPolyvDownloader(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull String vid, int bitRate, @PolyvDownloader.FileType int fileType, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // File type 2 ignores bitRate and hlsSpeedType and goes to the separate map with the
        // automatic bitrate.
        if (fileType == 2) {
            return getPolyvPptDownloader(vid);
        }

        String key = getKey(vid, bitRate, fileType, hlsSpeedType);
        // Lookup and insert happen under one lock, so two threads asking for the same key share
        // one downloader.
        synchronized (PolyvDownloaderManager.class) {
            PolyvDownloader polyvDownloader = polyvDownloaderMap.get(key);
            if (polyvDownloader == null) {
                polyvDownloader = new PolyvDownloader(fileType, vid, bitRate, downloadExecutor);
                // Admission check: with downloadQueueCount 0 there is no cap. With the default 1
                // and one key already in downloadingList, a second downloader is refused and its
                // key is added to waitingList once, however often it asks.
                polyvDownloader.setPolyvDownloadSDKBeforeStartListener(new PolyvDownloadSDKBeforeStartListener() {
                    @Override
                    public boolean canStart() {
                        synchronized (PolyvDownloaderManager.class) {
                            // Queue entries use the four-argument key, matching this downloader's
                            // map key including its speed type.
                            String key = getKey(vid, bitRate, fileType, hlsSpeedType);
                            // 同时下载队列中的数量小于所设的数量、可以开始下载
                            if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                                downloadingList.add(key);
                                waitingList.remove(key);
                                return true;
                            } else {// 如果达到所设的数量
                                if (!waitingList.contains(key)) {// 等待下载队列不含当前
                                    waitingList.add(key);// 加入等待
                                }
                                return false;
                            }
                        }
                    }
                });
                // Stop, success and failure all end a run, so each one hands its slot back through
                // the same queue update.
                polyvDownloader.setPolyvDownloadSDKStopListener(new PolyvDownloadSDKStopListener() {
                    @Override
                    public void onStop() {
                        updateDownloadQueue(vid, bitRate, fileType, hlsSpeedType);
                    }
                });
                polyvDownloader.setPolyvDownloadSDKEndListener(new PolyvDownloadSDKEndListener() {
                    @Override
                    public void onSuccess() {
                        updateDownloadQueue(vid, bitRate, fileType, hlsSpeedType);
                    }

                    @Override
                    public void onFail() {
                        updateDownloadQueue(vid, bitRate, fileType, hlsSpeedType);
                    }
                });
                // The downloader is stored only after all listeners are set, so no other caller
                // can get one that is half wired.
                polyvDownloaderMap.put(key, polyvDownloader);
            }
            return polyvDownloader;
        }
    }

    /**
     * 更新下载队列
     */
    private static void updateDownloadQueue(String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        updateDownloadQueue(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    /**
     * Only a key in downloadingList frees a slot. A key that was only waiting is just dropped from
     * waitingList, and an unknown key changes nothing.
     */
    private static void updateDownloadQueue(String vid, int bitRate, @PolyvDownloader.FileType int fileType, Video.HlsSpeedType hlsSpeedType) {
        synchronized (PolyvDownloaderManager.class) {
            // 更新下载队列
            String key = getKey(vid, bitRate, fileType, hlsSpeedType);
            if (downloadingList.contains(key)) {
                downloadingList.remove(key);
                // 是否可以开始下载等待队列的视频
                if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                    // 获取等待队列中第一个缓存项
                    if (!waitingList.isEmpty()) {
                        // Takes the oldest waiting key that still has a downloader in the map;
                        // keys whose downloader was cleared are skipped but left in the list.
                        PolyvDownloader waitingItem = null;
                        for (String key2 : waitingList) {
                            if (polyvDownloaderMap.containsKey(key2)) {
                                waitingItem = polyvDownloaderMap.get(key2);
                                break;
                            }
                        }
                        // When no waiting key maps to a downloader any more, the whole waiting
                        // list is stale and is emptied; otherwise the found downloader is started
                        // with its own stored context.
                        if (waitingItem == null) {
                            waitingList.clear();
                        } else {
                            // 开始下载等待下载队列中的视频
                            waitingItem.start(waitingItem.getContext());
                        }
                    }
                }
            } else if (waitingList.contains(key)) {
                // 移除等待下载中的视频
                waitingList.remove(key);
            }
        }
    }

    /**
     * Builds the key with the 1x speed type, so it matches only downloaders created for SPEED_1X.
     */
    public static boolean isWaitingDownload(String vid, int bitRate) {
        return isWaitingDownload(vid, bitRate, 0);
    }

    public static boolean isWaitingDownload(String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        String key = getKey(vid, bitRate, fileType);
        return waitingList.contains(key);
    }

    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull String vid, int bitRate) {
        return clearPolyvDownload(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull String vid, int bitRate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        return clearPolyvDownload(vid, bitRate, 0, hlsSpeedType);
    }

    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        return clearPolyvDownload(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull String vid, int bitRate, @PolyvDownloader.FileType int fileType, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // Routes file type 2 the same way getPolyvDownloader does.
        if (fileType == 2) {
            return clearPolyvPptDownload(vid);
        }

        // Creates the downloader if it is absent, so clearing an unknown key still yields an
        // instance, stopped with its earlier data deleted and not kept in the map.
        PolyvDownloader polyvDownloader = getPolyvDownloader(vid, bitRate, fileType, hlsSpeedType);
        polyvDownloader.stop(true);
        synchronized (PolyvDownloaderManager.class) {
            // After removal, a later getPolyvDownloader call with the same arguments builds a
            // fresh downloader, while the returned one keeps its listeners.
            polyvDownloaderMap.remove(getKey(vid, bitRate, fileType, hlsSpeedType));
        }
        return polyvDownloader;
    }

    @Deprecated
    public static void startAll() {
        startAll(null);
    }

    public static void startAll(Context context) {
        // Starts every non-PPT downloader in map order; a null context is passed straight through,
        // as the deprecated overload does.
        for (Map.Entry entry : polyvDownloaderMap.entrySet()) {
            PolyvDownloader polyvDownloader = (PolyvDownloader) entry.getValue();
            polyvDownloader.start(context);
        }
    }

    @NonNull
    public static String getKey(@NonNull String vid, int bitRate) {
        return getKey(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @NonNull
    public static String getKey(@NonNull String vid, int bitRate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        return getKey(vid, bitRate, 0, hlsSpeedType);
    }

    @NonNull
    public static String getKey(@NonNull String vid, int bitRate, @PolyvDownloader.FileType int fileType) {
        return getKey(vid, bitRate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    @NonNull
    public static String getKey(@NonNull String vid, int bitRate, @PolyvDownloader.FileType int fileType, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // Example: vid "abc", bitRate 2, fileType 1 gives "abc_2_1_" plus the speed type's name;
        // with fileType 0 the type part is left out, giving "abc_2_" plus the name.
        if (fileType == 0) return vid + "_" + bitRate + "_" + hlsSpeedType.getName();
        return vid + "_" + bitRate + "_" + fileType + "_" + hlsSpeedType.getName();
    }

    @Deprecated
    public static void startUnfinished(List<String> finishKeys) {
        startUnfinished(finishKeys, null);
    }

    public static void startUnfinished(List<String> finishKeys, Context context) {
        for (Map.Entry entry : polyvDownloaderMap.entrySet()) {
            // A null or empty list starts every downloader; otherwise any key found in the list,
            // in getKey format, is skipped.
            if (finishKeys == null || finishKeys.isEmpty() || !finishKeys.contains(entry.getKey())) {
                PolyvDownloader polyvDownloader = (PolyvDownloader) entry.getValue();
                polyvDownloader.start(context);
            }
        }
    }

    public static void stopAll() {
        synchronized (PolyvDownloaderManager.class) {
            // Waiting keys are dropped before any downloader stops, so a queue update that runs
            // while stopping finds nothing to promote.
            waitingList.clear();
        }
        for (Map.Entry entry : polyvDownloaderMap.entrySet()) {
            PolyvDownloader polyvDownloader = (PolyvDownloader) entry.getValue();
            polyvDownloader.stop();
        }
    }

    /**
     * Maximum number of keys allowed in downloadingList at once; 0 means no limit, and the default
     * 1 runs downloads one at a time.
     */
    private static int downloadQueueCount = 1;

    public static void setDownloadQueueCount(int downloadQueueCount) {
        // Negative values are clamped to 0, which lifts the limit rather than blocking every
        // start; for example, -3 becomes 0. A new value only affects later canStart calls and
        // queue updates, and running downloads keep going.
        if (downloadQueueCount < 0) downloadQueueCount = 0;
        PolyvDownloaderManager.downloadQueueCount = downloadQueueCount;
    }

    public static int getDownloadQueueCount() {
        return downloadQueueCount;
    }

    /**
     * Stops everything, then forgets all downloaders and running keys; the PPT map is left as it
     * is.
     */
    public static void releaseDownload() {
        stopAll();
        clearDownloading();
    }

    private static void clearDownloading() {
        synchronized (PolyvDownloaderManager.class) {
            // Clearing downloadingList lets the next canStart admit new keys, because the old
            // instances are gone from the map as well.
            downloadingList.clear();
            polyvDownloaderMap.clear();
        }
    }

    /**
     * Always uses the automatic bitrate and 1x speed in the key, so one PPT downloader exists per
     * video id.
     */
    public static PolyvDownloader getPolyvPptDownloader(@NonNull String videoId) {
        String key = getKey(videoId, PolyvBitRate.ziDong.getNum(), 2);
        PolyvDownloader polyvPptDownloader = polyvPptDownloaderMap.get(key);
        if (polyvPptDownloader == null) {
            // Built without the shared executor and without queue listeners.
            polyvPptDownloader = new PolyvDownloader(2, videoId, PolyvBitRate.ziDong.getNum());
            polyvPptDownloaderMap.put(key, polyvPptDownloader);
        }
        return polyvPptDownloader;
    }

    public static PolyvDownloader clearPolyvPptDownload(@NonNull String videoId) {
        PolyvDownloader polyvPptDownloader = getPolyvPptDownloader(videoId);
        // Stop deletes the downloaded data before the entry is removed, and the instance is still
        // returned to the caller.
        polyvPptDownloader.stop(true);
        polyvPptDownloaderMap.remove(getKey(videoId, PolyvBitRate.ziDong.getNum(), 2));
        return polyvPptDownloader;
    }

}
