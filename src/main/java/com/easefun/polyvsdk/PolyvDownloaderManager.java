/*
 * Caches one downloader per key made from vid, bitrate and file type, and caps how many non-PPT
 * downloads run at once. Each non-PPT downloader created here gets SDK hooks: the before-start
 * hook admits its key into downloadingList when a slot is free, or else parks it in waitingList
 * and refuses the start, while the stop, success and fail hooks all call updateDownloadQueue,
 * which frees the slot and starts the earliest waiting key that still has a cached downloader.
 * Queue bookkeeping and the main map are changed under the class lock, and the bulk start and stop
 * methods walk a copy of the map taken under that lock. PPT downloaders live in a separate map and
 * get none of the queue hooks.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;
import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvDownloaderManager {

    /**
     * Keyed by getKey; insertion order is the order in which startAll, startUnfinished and stopAll
     * visit downloaders.
     */
    private static final LinkedHashMap<String, PolyvDownloader> polyvDownloaderMap = new LinkedHashMap<>();
    private static final LinkedHashMap<String, PolyvDownloader> polyvPptDownloaderMap = new LinkedHashMap<>();
    /**
     * Keys of downloads currently holding a queue slot; its size is compared with
     * downloadQueueCount.
     */
    private static final ArrayList<String> downloadingList = new ArrayList<>();
    /**
     * Keys refused a slot, in arrival order; updateDownloadQueue scans it front to back to pick
     * the next download.
     */
    private static final ArrayList<String> waitingList = new ArrayList<>();
    /**
     * A single worker thread handed to the constructor of every downloader created here.
     */
    private static final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    private static final String TAG = "PolyvDownloaderManager";
    /**
     * Maximum concurrent downloads; 0 means no limit, because both admission checks treat 0 as
     * always having room.
     */
    private static int downloadQueueCount = 1;

    private PolyvDownloaderManager() {
    }

    @Deprecated
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull final String vid, final int bitrate) {
        // Type 0 is the video file type, the only type whose key omits the type part.
        return getPolyvDownloader(vid, bitrate, 0);
    }

    @Deprecated
    @NonNull
    public static PolyvDownloader getPolyvDownloader(@NonNull final String vid, final int bitrate, @PolyvDownloader.FileType final int type) {
        // 2：PPT
        if (type == 2) {
            // PPT requests go to the separate PPT cache, so they never get queue hooks.
            return getPolyvPptDownloader(vid);
        }

        final String key = getKey(vid, bitrate, type);

        PolyvDownloader polyvDownloader;
        String userId = "";
        // An invalid vid is only logged; the downloader is still created, with userId left empty.
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            String errorMsg = "vid error";
            PolyvCommonLog.e(TAG, errorMsg);
        } else {
            // The first ten characters of a valid vid are used as the user id for fetching config,
            // AES key and IV from PolyvSDKClient.
            userId = vid.substring(0, 10);
        }

        // Lookup and creation happen under one lock so concurrent callers for the same key share a
        // single instance.
        synchronized (PolyvDownloaderManager.class) {
            polyvDownloader = polyvDownloaderMap.get(key);
            if (polyvDownloader == null) {
                final String finalUserId = userId;
                polyvDownloader = new PolyvDownloader(type, vid, bitrate, PolyvSDKClient.getInstance().getConfig(finalUserId), PolyvSDKClient.getInstance().getAesKey(finalUserId), PolyvSDKClient.getInstance().getIv(finalUserId), downloadExecutor);

                polyvDownloader.setPolyvDownloadSDKBeforeStartListener(new IPolyvDownloaderSDKBeforeStartListener() {
                    @Override
                    public boolean onBeforeStart() {
                        synchronized (PolyvDownloaderManager.class) {
                            // 判断是否超过设置的下载队列最大个数限制
                            final String key = PolyvDownloaderManager.getKey(vid, bitrate, type);
                            // Example: with downloadQueueCount 1 and one key already downloading,
                            // a second start is refused and its key queued; with a count of 0 this
                            // test always passes.
                            if (downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount) {
                                downloadingList.add(key);
                                waitingList.remove(key);

                                return true;
                            } else {
                                // The contains check keeps a key from being queued twice when a
                                // refused download is started again.
                                if (!waitingList.contains(key))
                                    waitingList.add(key);

                                return false;
                            }
                        }
                    }
                });
                // Stopping, succeeding and failing all release the slot through the same path.
                polyvDownloader.setPolyvDownloadSDKStopListener(new IPolyvDownloaderSDKStopListener() {
                    @Override
                    public void onStop() {
                        PolyvDownloaderManager.updateDownloadQueue(vid, bitrate, type);
                    }
                });
                polyvDownloader.setPolyvDownloadSDKEndListener(new IPolyvDownloaderSDKEndListener() {
                    @Override
                    public void onSuccess() {
                        PolyvDownloaderManager.updateDownloadQueue(vid, bitrate, type);
                    }

                    @Override
                    public void onFail() {
                        PolyvDownloaderManager.updateDownloadQueue(vid, bitrate, type);
                    }
                });

                polyvDownloaderMap.put(key, polyvDownloader);
            }
        }

        return polyvDownloader;
    }

    /**
     * Frees the key's slot and, if that leaves room, starts the first waiting downloader still
     * cached; a key that was only waiting is just dropped from the queue.
     */
    private static void updateDownloadQueue(String vid, int bitrate, @PolyvDownloader.FileType int type) {
        synchronized (PolyvDownloaderManager.class) {
            final String key = PolyvDownloaderManager.getKey(vid, bitrate, type);
            if (downloadingList.contains(key)) {
                downloadingList.remove(key);

                if ((downloadQueueCount == 0 || downloadingList.size() < downloadQueueCount)
                        && !waitingList.isEmpty()) {
                    PolyvDownloader polyvDownloader = null;
                    // Waiting keys whose downloader was removed from the map are skipped, so the
                    // earliest key still present wins.
                    for (String waitingItem : waitingList) {
                        if (polyvDownloaderMap.containsKey(waitingItem)) {
                            polyvDownloader = polyvDownloaderMap.get(waitingItem);
                            break;
                        }
                    }
                    if (polyvDownloader == null) {
                        // No waiting key has a cached downloader left, so the whole waiting list
                        // is discarded.
                        waitingList.clear();
                    } else {
                        // Starts with the downloader's own stored context, since no caller context
                        // is available inside a hook.
                        polyvDownloader.start(polyvDownloader.getContext());
                    }
                }
            } else if (waitingList.contains(key)) {
                waitingList.remove(key);
            }
        }
    }

    /**
     * 判断是否在等待下载
     *
     * @return true：正在等待下载，false：不在等待下载
     */
    public static boolean isWaitingDownload(String vid, int bitrate) {
        return isWaitingDownload(vid, bitrate, 0);
    }

    /**
     * The key is built the same way as in getPolyvDownloader, so the type must match the one used
     * there.
     */
    public static boolean isWaitingDownload(String vid, int bitrate, @PolyvDownloader.FileType int type) {
        final String key = PolyvDownloaderManager.getKey(vid, bitrate, type);
        return waitingList.contains(key);
    }

    /**
     * 停止下载并清除对应的下载接口。
     *
     * @param vid     视频vid
     * @param bitrate 码率，如1,2,3,4等
     * @return 被清除的下载接口
     */
    @Deprecated
    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull final String vid, final int bitrate) {
        return clearPolyvDownload(vid, bitrate, 0);
    }

    /**
     * 停止下载并清除对应的下载接口。
     *
     * @param type 下载文件类型；0为视频，2为PPT
     * @return 被清除的下载接口
     */
    @Deprecated
    @NonNull
    public static PolyvDownloader clearPolyvDownload(@NonNull final String vid, final int bitrate, @PolyvDownloader.FileType int type) {
        if (type == 2) {
            return clearPolyvPptDownload(vid);
        }

        // getPolyvDownloader creates and caches an instance if none exists, so there is always one
        // to stop and remove.
        PolyvDownloader polyvDownloader = getPolyvDownloader(vid, bitrate, type);
        // Passing true fires the stop callback of the download queue, as
        // IPolyvDownloader.stop(boolean) describes.
        polyvDownloader.stop(true);

        synchronized (PolyvDownloaderManager.class) {
            // Once removed, updateDownloadQueue skips this key if it is still in waitingList.
            polyvDownloaderMap.remove(getKey(vid, bitrate, type));
        }

        return polyvDownloader;
    }

    @Deprecated
    public static void startAll() {
        startAll(null);
    }

    public static void startAll(Context context) {
        // Iterates a copy, so downloaders started here can run their locking queue hooks without
        // touching the map being walked.
        for (Map.Entry<String, PolyvDownloader> entry : snapshotDownloaders().entrySet()) {
            entry.getValue().start(context);
        }
    }

    @Deprecated
    @NonNull
    public static String getKey(@NonNull String vid, int bitrate) {
        return getKey(vid, bitrate, 0);
    }

    @Deprecated
    @NonNull
    public static String getKey(@NonNull String vid, int bitrate, @PolyvDownloader.FileType int fileType) {
        // Examples: vid "abc", bitrate 2, type 0 gives "abc_2_1x"; type 2 gives "abc_2_2_1x".
        if (fileType == 0) {
            return vid + "_" + bitrate + "_1x";
        } else {
            return vid + "_" + bitrate + "_" + fileType + "_1x";
        }
    }

    @Deprecated
    public static void startUnfinished(final List<String> finishKeys) {
        startUnfinished(finishKeys, null);
    }

    public static void startUnfinished(final List<String> finishKeys, Context context) {
        for (Map.Entry<String, PolyvDownloader> entry : snapshotDownloaders().entrySet()) {
            // A null or empty list starts every cached downloader; otherwise keys in finishKeys,
            // compared in getKey's format, are skipped.
            if (finishKeys == null || finishKeys.isEmpty()) {
                entry.getValue().start(context);
                continue;
            }
            if (!finishKeys.contains(entry.getKey())) {
                entry.getValue().start(context);
            }
        }
    }

    /**
     * 如果要停止所有正在下载或等待下载的视频，调用该方法即可
     */
    public static void stopAll() {
        synchronized (PolyvDownloaderManager.class) {
            // Clearing the waiting list first means the stops below, which release slots through
            // updateDownloadQueue, find nothing waiting to start in their place.
            waitingList.clear();
        }

        for (Map.Entry<String, PolyvDownloader> entry : snapshotDownloaders().entrySet()) {
            entry.getValue().stop();
        }
    }

    /**
     * 设置下载队列允许的最大个数
     *
     * @param queueCount 队列允许的最大个数；默认为1；小于0时将使用0
     */
    public static void setDownloadQueueCount(int queueCount) {
        // Negative values become 0, which means unlimited; for example -3 is stored as 0.
        if (queueCount < 0)
            queueCount = 0;
        PolyvDownloaderManager.downloadQueueCount = queueCount;
    }

    /**
     * 获取下载队列允许的最大个数
     */
    public static int getDownloadQueueCount() {
        return downloadQueueCount;
    }

    /**
     * 释放下载队列的正在下载或等待下载的视频，并清除下载接口的缓存
     */
    public static void releaseDownload() {
        // Stops first so the stop hooks still find their keys, then empties downloadingList and
        // the downloader map.
        stopAll();
        clearDownloading();
    }

    private static void clearDownloading() {
        synchronized (PolyvDownloaderManager.class) {
            downloadingList.clear();
            polyvDownloaderMap.clear();
        }
    }

    private static Map<String, PolyvDownloader> snapshotDownloaders() {
        synchronized (PolyvDownloaderManager.class) {
            // Copy made under the lock; callers iterate it without holding the lock.
            return new LinkedHashMap<>(polyvDownloaderMap);
        }
    }

    /**
     * 获取PPT下载接口
     */
    public static PolyvDownloader getPolyvPptDownloader(@NonNull final String videoId) {
        // PPT keys always use the ziDong bitrate and type 2, so one PPT downloader exists per
        // video id.
        final String key = getKey(videoId, PolyvBitRate.ziDong.getNum(), 2);
        PolyvDownloader polyvDownloader = polyvPptDownloaderMap.get(key);
        if (polyvDownloader == null) {
            // Built with the shorter constructor (no config, AES key or IV) and without queue
            // hooks, so PPT downloads never count against downloadQueueCount.
            polyvDownloader = new PolyvDownloader(2, videoId, PolyvBitRate.ziDong.getNum(), downloadExecutor);
            polyvPptDownloaderMap.put(key, polyvDownloader);
        }

        return polyvDownloader;
    }

    /**
     * 终止ppt的下载，并清空下载接口对象
     */
    public static PolyvDownloader clearPolyvPptDownload(@NonNull final String videoId) {
        // Gets or creates the PPT downloader, stops it with the stop callback fired, then drops it
        // from the PPT map.
        PolyvDownloader polyvDownloader = getPolyvPptDownloader(videoId);
        polyvDownloader.stop(true);
        polyvPptDownloaderMap.remove(getKey(videoId, PolyvBitRate.ziDong.getNum(), 2));
        return polyvDownloader;
    }

}
