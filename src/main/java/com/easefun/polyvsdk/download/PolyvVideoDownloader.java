/*
 * Fetches one url into one file on the calling thread and reports to one
 * IPolyvDownloaderSDKListener2. start returns at once with full progress and success when the
 * destination file already exists. Otherwise it sends a Range request from the temp file's length,
 * writes the body to the temp file, checks its length against the total, renames it, and reports
 * success. Callbacks go through helpers that read the listener once and stay silent after a stop.
 * Each failure path calls error once and returns.
 */
package com.easefun.polyvsdk.download;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKListener2;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 下载单个文件（mp4、音频、源文件；也被ts和zip下载器用来下载每个文件）
 * <p>
 * Runs synchronously in {@link #start()} on the calling thread. The file is written to a temp file
 * first: the name up to its last "." or, for names without a dot such as {@code abc_2_mp4} or
 * {@code pvid_mp3}, up to its last "_" (the temp name PolyvVideoUtil.validateTmpVideo looks for).
 * A later start resumes the temp file with a Range request; the temp file is renamed when whole.
 * A stop ends the run with no callback and keeps the temp file.
 */
public class PolyvVideoDownloader {
    private static final String TAG = "PolyvVideoDownloader";
    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;
    private final String playId, videoId;
    private final int bitrate;
    private final PolyvMultimedia multimedia;
    private volatile IPolyvDownloaderSDKListener2 listener = null;
    private volatile boolean isStop = false;
    private String host = null;

    public PolyvVideoDownloader(String playId, String videoId, int bitrate, PolyvMultimedia multimedia) {
        this.playId = playId;
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.multimedia = multimedia;
    }

    public void addDownloadListener(IPolyvDownloaderSDKListener2 listener) {
        this.listener = listener;
    }

    /**
     * The Host header to send, for a url whose host httpdns replaced by an ip.
     */
    public void setHost(@Nullable String host) {
        this.host = host;
    }

    public void stop() {
        isStop = true;
    }

    public void destroy() {
        stop();
        listener = null;
    }

    public void start() {
        isStop = false;
        File dest = new File(multimedia.getFileDir(), multimedia.getFileName());
        if (dest.isFile()) {
            // Kept at least 1, so an empty file reports 1 of 1 and never 0 of 0.
            long length = Math.max(dest.length(), 1);
            progress(length, length);
            success();
            return;
        }
        File dir = new File(multimedia.getFileDir());
        String name = multimedia.getFileName();
        // Example: video.mp4 is cut at the dot to give video; abc_2_mp4 has no dot and is cut at
        // its last underscore to give abc_2.
        int cut = name.contains(".") ? name.lastIndexOf(".") : name.lastIndexOf("_");
        // A cut at index 0, or no cut at all, falls back to the whole name plus .tmp: .mp4 gives
        // .mp4.tmp and mp4 gives mp4.tmp.
        File tmpFile = new File(dir, cut > 0 ? name.substring(0, cut) : name + ".tmp");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            error(ErrorType.CREATE_VIDEO_TMP_FILE_ERROR, "不能创建目录" + dir.getAbsolutePath(), null);
            return;
        }
        // Resume offset: a 5000-byte temp file sends Range bytes=5000-.
        long offset = tmpFile.isFile() ? tmpFile.length() : 0;
        boolean complete = false;
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(multimedia.getUrl()).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("User-Agent", PolyvUtils.getUserAgent());
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
            if (!TextUtils.isEmpty(host)) {
                conn.setRequestProperty("Host", host);
            }
            int code = conn.getResponseCode();
            // getResponseCode blocks, so a stop made while it waits ends the run here with no
            // callback.
            if (isStop) {
                return;
            }
            // 416 skips the body entirely and goes straight to the rename.
            if (code != 416) {
                if (code != 200 && code != 206) {
                    error(ErrorType.VIDEO_HTTP_CODE_ERROR, "http code error " + code, null);
                    return;
                }
                // 200: the server sent the whole file, so the temp file starts again.
                if (code == 200) {
                    offset = 0;
                }
                String range = conn.getHeaderField("Content-Range");
                // The total is the number after the last '/' of Content-Range, so bytes
                // 5000-9999/10000 gives 10000. Otherwise it is the offset plus Content-Length, for
                // example 5000 + 5000. It is -1 when the length is unknown, which turns off both
                // percent progress and the length check.
                long total = range != null && range.contains("/") ? Long.parseLong(range.substring(range.lastIndexOf("/") + 1).trim())
                        : conn.getContentLengthLong() < 0 ? -1 : offset + conn.getContentLengthLong();
                in = conn.getInputStream();
                // Appends only when resuming; after a 200 the offset is 0, so the temp file is
                // truncated.
                out = new FileOutputStream(tmpFile, offset > 0);
                byte[] buffer = new byte[8 * 1024];
                long lastPercent = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // Checked after each read and before the write, so a stop drops that buffer
                    // and keeps what was already written.
                    if (isStop) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    offset += read;
                    IPolyvDownloaderSDKListener2 l = listener;
                    if (l != null) {
                        // Every read is reported to the speed meter, whether or not a progress
                        // callback follows.
                        l.onByte(read);
                    }
                    // Progress fires only when the whole percent changes: with a total of 10000,
                    // offsets 5000 to 5099 all give 50, so they produce one callback.
                    if (total > 0 && offset * 100 / total != lastPercent) {
                        lastPercent = offset * 100 / total;
                        // True only when the last reported progress reached the total, so the
                        // final progress is not sent twice after the rename.
                        complete = offset == total;
                        progress(offset, total);
                    }
                }
                // Closed before the length check and the rename so every byte is flushed; set to
                // null so the finally block skips it.
                out.close();
                out = null;
                // A short body leaves the temp file in place for the next resume; with a total of
                // -1 no check is made.
                if (total > 0 && offset != total) {
                    error(ErrorType.DOWNLOAD_VIDEO_FILE_LENGTH_ERROR, "下载长度不正确，下载的长度:" + offset + "，需要下载的长度:" + total, null);
                    return;
                }
            }
            // 416: the temp file already holds the whole file.
        } catch (Exception e) {
            // An exception raised while stopping is not reported.
            if (!isStop) {
                error(ErrorType.VIDEO_DOWNLOAD_ERROR, PolyvSDKUtil.getExceptionFullMessage(e, -1), e);
            }
            return;
        } finally {
            close(out);
            close(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (isStop) {
            return;
        }
        // Also reached on 416; if the temp file does not exist, the rename fails and that failure
        // is reported.
        if (!tmpFile.renameTo(dest)) {
            error(ErrorType.VIDEO_RENAME_ERROR, "重命名失败从" + tmpFile.getAbsolutePath() + "到" + dest.getAbsolutePath(), null);
            return;
        }
        // Covers 416, unknown totals, and any run whose last percent step fell short of the total.
        if (!complete) {
            long length = Math.max(dest.length(), 1);
            progress(length, length);
        }
        success();
    }

    private void progress(long downloaded, long total) {
        IPolyvDownloaderSDKListener2 l = listener;
        if (l != null && !isStop) {
            l.onDownloadProgress(downloaded, total);
        }
    }

    private void success() {
        IPolyvDownloaderSDKListener2 l = listener;
        if (l != null && !isStop) {
            l.onDownloadSuccess();
        }
    }

    private void error(ErrorType type, String message, @Nullable Throwable cause) {
        Log.e(TAG, message);
        IPolyvDownloaderSDKListener2 l = listener;
        // Without a listener the error is only logged.
        if (l == null) {
            return;
        }
        ArrayList<String> exceptionList = new ArrayList<>();
        exceptionList.add(message);
        ArrayList<String> logList = new ArrayList<>();
        // the url is left out: it may carry a token
        logList.add(playId + " " + videoId + " " + bitrate + " " + new File(multimedia.getFileDir(), multimedia.getFileName()));
        l.onDownloadError(PolyvStatisticsDownload.DOWNLOAD_VIDEO_ERROR,
                new PolyvDownloaderErrorReason(type, cause == null ? new Throwable(message) : cause), exceptionList, logList);
    }

    /**
     * Logs the failure instead of throwing, so a failed close never keeps the other streams open.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
        }
    }
}
