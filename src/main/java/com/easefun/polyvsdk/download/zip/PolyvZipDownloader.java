/*
 * Fetches a zip package by trying each of its urls through a PolyvVideoDownloader until the file
 * exists, then extracts it beside itself and reports download progress, unzip progress and success
 * to two volatile listeners. stop may be called from another thread: it sets isStop and stops the
 * downloader held in current, and each step of start and unzip checks isStop. Once stopped, no
 * download callbacks are made and errors reach no listener.
 */
package com.easefun.polyvsdk.download.zip;

import android.support.annotation.Nullable;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.download.PolyvMultimedia;
import com.easefun.polyvsdk.download.PolyvVideoDownloader;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKListener2;
import com.easefun.polyvsdk.download.util.PolyvDownloaderSDKUtils;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 下载zip包（视频包、ppt）并解压到它所在的目录
 * <p>
 * {@link #start()} runs synchronously on the calling thread: the urls of the zip are tried in
 * order (a resumable download through {@link PolyvVideoDownloader}), then the zip is unzipped into
 * its folder with unzip progress 0-100. The caller deletes the zip. A stop ends the run with no
 * callback.
 */
public class PolyvZipDownloader {
    private static final String TAG = "PolyvZipDownloader";
    private final PolyvZipMultimedia zipMultimedia;
    /**
     * Both listeners are read into a local before use, so destroy clearing them on another thread
     * cannot turn a checked value into null between the check and the call.
     */
    private volatile IPolyvDownloaderSDKListener2 listener = null;
    private volatile IPolyvDownloaderUnzipListener unzipListener = null;
    private volatile boolean isStop = false;
    /**
     * Set only while one url attempt runs, so stop can interrupt that attempt; it is null between
     * attempts.
     */
    private volatile PolyvVideoDownloader current = null;

    public PolyvZipDownloader(PolyvZipMultimedia zipMultimedia) {
        this.zipMultimedia = zipMultimedia;
    }

    public void addDownloadListener(IPolyvDownloaderSDKListener2 listener) {
        this.listener = listener;
    }

    public void addUnzipListener(IPolyvDownloaderUnzipListener unzipListener) {
        this.unzipListener = unzipListener;
    }

    public void stop() {
        // The flag is set before current is read; together with the check after current is
        // assigned in start, a downloader created during a stop is either stopped here or never
        // started.
        isStop = true;
        PolyvVideoDownloader downloader = current;
        if (downloader != null) {
            downloader.stop();
        }
    }

    public void destroy() {
        // Stopping first means a running start sees isStop before the listeners are cleared.
        stop();
        listener = null;
        unzipListener = null;
    }

    public void start() {
        // Resetting the flag lets an instance that was stopped be started again.
        isStop = false;
        File dir = new File(zipMultimedia.getFileDir());
        File zip = new File(dir, zipMultimedia.getFileName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            error(ErrorType.CREATE_UNZIP_DIR_ERROR, "解压目录创建失败:" + dir.getAbsolutePath(), null, null);
            return;
        }
        PolyvDownloaderSDKUtils.PartDownloadListener part = new PolyvDownloaderSDKUtils.PartDownloadListener() {
            @Override
            protected IPolyvDownloaderSDKListener2 getListener() {
                return listener;
            }

            @Override
            public void onDownloadProgress(long downloaded, long total) {
                IPolyvDownloaderSDKListener2 l = listener;
                if (l != null && !isStop) {
                    l.onDownloadProgress(downloaded, total);
                }
            }
        };
        for (PolyvNetUrlVO urlVO : zipMultimedia.getNetUrlVOS()) {
            // A zip already at the target path skips every remaining url, both when an earlier run
            // left it and after the previous url succeeded.
            if (zip.isFile()) {
                break;
            }
            String url = urlVO.getUrl();
            PolyvVideoDownloader downloader = new PolyvVideoDownloader(zipMultimedia.getPlayId(), zipMultimedia.getVideoId(),
                    zipMultimedia.getBitrate(), new PolyvMultimedia(url, dir.getAbsolutePath(), zip.getName()));
            if (!url.equals(urlVO.getOriginUrl())) {
                downloader.setHost(urlVO.getUrlHost());
            }
            // Resetting the failure per url means the error after the loop carries the cause from
            // the last url tried.
            part.failure = null;
            downloader.addDownloadListener(part);
            current = downloader;
            // Checked after current is published, so a stop that ran before that assignment is
            // still caught here.
            if (isStop) {
                return;
            }
            downloader.start();
            current = null;
            if (isStop) {
                return;
            }
        }
        // No url produced the file, so the download error is reported and nothing is unzipped.
        if (!zip.isFile()) {
            error(ErrorType.ZIP_DOWNLOAD_ERROR, "zip下载失败 " + zip.getName(), part.failure == null ? null : part.failure.getCause(), part.exceptions);
            return;
        }
        // unzip reports its own error, so a failure here just ends the run.
        if (!unzip(zip, dir)) {
            return;
        }
        IPolyvDownloaderUnzipListener u = unzipListener;
        if (u != null) {
            u.onDone();
        }
        IPolyvDownloaderSDKListener2 l = listener;
        if (l != null && !isStop) {
            l.onDownloadSuccess();
        }
    }

    /**
     * Unzips every entry into dir; an entry that would land outside dir fails the unzip. Fewer
     * files than the zip should hold also fail it.
     */
    private boolean unzip(File zip, File dir) {
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(zip);
            String canonicalDir = dir.getCanonicalPath() + File.separator;
            // size is at least 1 so an empty zip does not divide by zero. index counts every
            // entry, while count counts only files; with 4 entries progress goes 25, 50, 75, 100.
            int count = 0, index = 0, size = Math.max(zipFile.size(), 1);
            byte[] buffer = new byte[8 * 1024];
            for (Enumeration<? extends ZipEntry> entries = zipFile.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                File file = new File(dir, entry.getName());
                // The separator appended to canonicalDir keeps a sibling such as dir "/a/b" versus
                // "/a/bc" from passing. An entry "../bc/x" resolves to "/a/bc/x", which fails the
                // check.
                if (!file.getCanonicalPath().startsWith(canonicalDir)) {
                    throw new IOException("zip entry is outside of target dir: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        throw new IOException("cannot create " + file.getAbsolutePath());
                    }
                } else {
                    File parent = file.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        throw new IOException("cannot create " + parent.getAbsolutePath());
                    }
                    InputStream in = zipFile.getInputStream(entry);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        int read;
                        while ((read = in.read(buffer)) != -1) {
                            // A stop mid-entry returns false with no error callback, leaving that
                            // file partly written.
                            if (isStop) {
                                return false;
                            }
                            out.write(buffer, 0, read);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    count++;
                }
                IPolyvDownloaderUnzipListener u = unzipListener;
                if (u != null && !isStop) {
                    u.onProgress(++index * 100 / size);
                }
            }
            // The count check runs after every entry, so a short zip is caught even when each
            // entry unpacked.
            if (count < zipMultimedia.getInZipFileCount()) {
                throw new IOException("zip holds " + count + " files, expected " + zipMultimedia.getInZipFileCount());
            }
            return true;
        } catch (Exception e) {
            error(ErrorType.UNZIP_FILE_ERROR, "zip文件解压失败 " + PolyvSDKUtil.getExceptionFullMessage(e, -1), e, null);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    // A close failure is only logged and does not change the result.
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }
    }

    private void error(ErrorType type, String message, @Nullable Throwable cause, @Nullable List<String> causes) {
        // Once stopped, the listener is passed as null so no error callback is made; the last
        // argument joins play id, video id, bitrate and zip path for the report.
        PolyvDownloaderSDKUtils.callDownloadError(TAG, isStop ? null : listener, PolyvStatisticsDownload.DOWNLOAD_ZIP_ERROR, type, message,
                cause, causes, zipMultimedia.getPlayId() + " " + zipMultimedia.getVideoId() + " " + zipMultimedia.getBitrate() + " "
                        + new File(zipMultimedia.getFileDir(), zipMultimedia.getFileName()));
    }
}
