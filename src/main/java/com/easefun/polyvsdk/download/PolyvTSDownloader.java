/*
 * Downloads every segment of one playlist on the calling thread, in list order, and reports
 * progress as finished segments out of the list size. Each missing segment gets its own
 * PolyvVideoDownloader, whose listener is a fresh PartDownloadListener. Bytes are forwarded at
 * once to this object's listener for the speed meter, while the segment's failure is stored and
 * read after its start returns. The segment in flight is held in current so that stop() can cut it
 * short.
 */
package com.easefun.polyvsdk.download;

import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKListener2;
import com.easefun.polyvsdk.download.util.PolyvDownloaderSDKUtils;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.io.File;
import java.util.List;

/**
 * 下载m3u8的ts片段
 * <p>
 * {@link #start()} runs synchronously on the calling thread: segments already on disk are skipped,
 * the others are downloaded one after another (each through a {@link PolyvVideoDownloader}).
 * Progress counts segments. A stop ends the run with no callback.
 */
public class PolyvTSDownloader {
    private static final String TAG = "PolyvTSDownloader";
    private final String playId, videoId;
    private final int bitrate;
    private final List<PolyvMultimedia> segments;
    private volatile IPolyvDownloaderSDKListener2 listener = null;
    private volatile boolean isStop = false;
    /**
     * The segment downloader running now, or null; stop() reads it from another thread.
     */
    private volatile PolyvVideoDownloader current = null;
    private boolean isCallbackProgressWhereExists = true;

    public PolyvTSDownloader(String playId, String videoId, int bitrate, List<PolyvMultimedia> segments) {
        this.playId = playId;
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.segments = segments;
    }

    /**
     * @param isCallback true: one progress callback per segment already on disk; false: one for
     *                   all of them
     */
    public void isCallbackProgressWhereExists(boolean isCallback) {
        isCallbackProgressWhereExists = isCallback;
    }

    public void addDownloadListener(IPolyvDownloaderSDKListener2 listener) {
        this.listener = listener;
    }

    public void stop() {
        isStop = true;
        // Read once into a local, so a concurrent reset of current to null cannot cause a null
        // dereference.
        PolyvVideoDownloader downloader = current;
        if (downloader != null) {
            downloader.stop();
        }
    }

    public void destroy() {
        stop();
        listener = null;
    }

    public void start() {
        isStop = false;
        if (segments == null || segments.isEmpty()) {
            error(ErrorType.MULTIMEDIA_LIST_EMPTY, "m3u8没有ts片段", null, null);
            return;
        }
        int total = segments.size(), done = 0, skipped = 0;
        for (PolyvMultimedia segment : segments) {
            File dir = new File(segment.getFileDir());
            // The directory is checked for every segment, and a failure to create it ends the
            // whole run at that segment.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                error(ErrorType.NOT_CREATE_DIR, "不能创建目录" + dir.getAbsolutePath(), null, null);
                return;
            }
            if (new File(dir, segment.getFileName()).isFile()) {
                done++;
                if (isCallbackProgressWhereExists) {
                    progress(done, total);
                } else {
                    // These are reported in one later callback: with 3 of 10 segments on disk,
                    // progress(3, 10) is sent just before the fourth segment starts.
                    skipped++;
                }
                continue;
            }
            if (skipped > 0) {
                progress(done, total);
                skipped = 0;
            }
            // A new instance for each segment, so one segment's failure is never seen by the next;
            // getListener reads the field on every call, so destroy() also stops byte forwarding.
            PolyvDownloaderSDKUtils.PartDownloadListener part = new PolyvDownloaderSDKUtils.PartDownloadListener() {
                @Override
                protected IPolyvDownloaderSDKListener2 getListener() {
                    return listener;
                }
            };
            PolyvVideoDownloader downloader = new PolyvVideoDownloader(playId, videoId, bitrate, segment);
            downloader.addDownloadListener(part);
            // Set before the stop check, so a stop() racing with this step is caught either by the
            // check or through current.
            current = downloader;
            if (isStop) {
                return;
            }
            downloader.start();
            current = null;
            // A stop during the segment ends the run silently, whatever the segment itself
            // reported.
            if (isStop) {
                return;
            }
            if (part.failure != null) {
                error(ErrorType.DOWNLOAD_TS_ERROR, "ts下载失败 " + segment.getFileName() + " " + part.failure.getType(), part.failure.getCause(), part.exceptions);
                return;
            }
            // Counts the segment just downloaded, for example 4 of 10.
            progress(++done, total);
        }
        if (skipped > 0) {
            // Covers segments found on disk after the last download, or all of them when nothing
            // had to be downloaded.
            progress(done, total);
        }
        IPolyvDownloaderSDKListener2 l = listener;
        if (l != null && !isStop) {
            l.onDownloadSuccess();
        }
    }

    private void progress(long downloaded, long total) {
        IPolyvDownloaderSDKListener2 l = listener;
        if (l != null && !isStop) {
            l.onDownloadProgress(downloaded, total);
        }
    }

    private void error(ErrorType type, String message, @Nullable Throwable cause, @Nullable List<String> causes) {
        // After a stop the listener is passed as null, so the error is only logged.
        PolyvDownloaderSDKUtils.callDownloadError(TAG, isStop ? null : listener, PolyvStatisticsDownload.DOWNLOAD_TS_ERROR, type, message,
                cause, causes, playId + " " + videoId + " " + bitrate);
    }
}
