/*
 * Helpers shared by the SDK's downloaders. Playlist text is scanned line by line for absolute
 * segment urls; getTSFileList maps them to local PolyvMultimedia targets and getTSFileSize counts
 * them, so both see the same lines. replacePptUrl2LocalPath rewrites the page image urls in ppt
 * JSON to bare file names. PartDownloadListener and callDownloadError carry one file's failure up
 * to a downloader's listener, and deleteError writes a delete failure to the log file.
 */
package com.easefun.polyvsdk.download.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.download.PolyvMultimedia;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKListener2;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载器内部使用的工具类
 */
public class PolyvDownloaderSDKUtils {
    private static final String TAG = "PolyvDownloaderSDKUtils";

    /**
     * One entry per segment url line (http(s), path ending in .ts or .pts) of a playlist. The
     * segments go to {@code <downloadDirPath>/<vpid>_<bitrate>/}, named by the last path segment
     * without its query, ".ts" written as "_ts" (the names the local playlist gets).
     */
    @NonNull
    public static List<PolyvMultimedia> getTSFileList(String m3u8, String vid, int bitrate, String downloadDirPath) {
        List<PolyvMultimedia> multimedias = new ArrayList<>();
        // The directory uses the vid up to its first '_': vid abc_1 with bitrate 2 under /d gives
        // /d/abc_2.
        String fileDir = downloadDirPath + File.separator + vid.substring(0, vid.indexOf("_")) + "_" + bitrate;
        for (String url : getTSUrls(m3u8)) {
            String path = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
            String fileName = path.substring(path.lastIndexOf("/") + 1);
            if (fileName.endsWith(".ts")) {
                fileName = fileName.substring(0, fileName.length() - ".ts".length()) + "_ts";
            }
            // The url keeps its query, so the request still sends it.
            multimedias.add(new PolyvMultimedia(url, fileDir, fileName));
        }
        return multimedias;
    }

    /**
     * 获取m3u8中ts片段的个数
     */
    public static int getTSFileSize(String m3u8) {
        // Counts the same lines that getTSFileList maps, so it always matches the size of that
        // list.
        return getTSUrls(m3u8).size();
    }

    private static List<String> getTSUrls(String m3u8) {
        List<String> urls = new ArrayList<>();
        // A null playlist gives an empty list instead of an error.
        if (m3u8 == null) {
            return urls;
        }
        // Splits on LF or CRLF; trimming also removes surrounding spaces.
        for (String line : m3u8.split("\\r?\\n")) {
            line = line.trim();
            String path = line.contains("?") ? line.substring(0, line.indexOf("?")) : line;
            // Only absolute http or https lines count, so tag lines starting with # and relative
            // paths are skipped; the extension is tested without the query.
            if (line.matches("https?://.+") && (path.endsWith(".ts") || path.endsWith(".pts"))) {
                urls.add(line);
            }
        }
        return urls;
    }

    /**
     * Rewrites the page images ({@code img}, {@code t_img}) of the ppt js to their bare file names,
     * which are the names of the images unzipped beside the js.
     */
    @NonNull
    public static String replacePptUrl2LocalPath(PolyvPptInfo pptInfo, String jsBody) {
        try {
            JSONObject js = new JSONObject(jsBody);
            // A missing ppt object or page array leaves the pages untouched, and the JSON is
            // returned re-serialized.
            JSONObject ppt = js.optJSONObject("ppt");
            JSONArray pages = ppt == null ? null : ppt.optJSONArray("page");
            for (int i = 0; pages != null && i < pages.length(); i++) {
                JSONObject page = pages.optJSONObject(i);
                for (String name : new String[]{"img", "t_img"}) {
                    if (page != null && page.has(name)) {
                        page.put(name, getFileName(page.optString(name)));
                    }
                }
            }
            return js.toString();
        } catch (JSONException e) {
            PolyvCommonLog.e(TAG, "ppt js of " + pptInfo.getVideoId() + ": " + PolyvSDKUtil.getExceptionFullMessage(e, -1));
            // On JSON that cannot be parsed, the body is returned exactly as given.
            return jsBody;
        }
    }

    private static String getFileName(String url) {
        String path = url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
        // A path with no '/' is returned whole.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * 记录删除视频出错的日志
     */
    public static void deleteError(String playId, String vid, int bitrate, @Nullable List<String> exceptionList, @Nullable List<String> logList) {
        PolyvStatisticsDownload download = new PolyvStatisticsDownload(playId, vid, bitrate, PolyvStatisticsDownload.DOWNLOAD_DELETE_ERROR, "0");
        PolyvLogFile.launcher(download, exceptionList, logList);
    }

    /**
     * 下载器中一个文件的下载监听：字节数转给 {@link #getListener()}，失败原因和异常信息记在这里
     */
    public abstract static class PartDownloadListener implements IPolyvDownloaderSDKListener2 {
        /**
         * The last error reported for this file, or null if it has not failed; the owner reads it
         * after the file's start() returns.
         */
        public PolyvDownloaderErrorReason failure = null;
        /**
         * Messages from every error callback for this file, appended in order.
         */
        public final ArrayList<String> exceptions = new ArrayList<>();

        /**
         * Read on every byte callback, so a listener that is cleared later stops receiving bytes.
         */
        @Nullable
        protected abstract IPolyvDownloaderSDKListener2 getListener();

        /**
         * Ignored, because the owning downloader reports its own progress and success in whole
         * files.
         */
        @Override
        public void onDownloadSuccess() {
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
        }

        @Override
        public void onByte(int bytes) {
            IPolyvDownloaderSDKListener2 l = getListener();
            if (l != null) {
                l.onByte(bytes);
            }
        }

        @Override
        public void onDownloadError(@NonNull String event, @NonNull PolyvDownloaderErrorReason reason,
                                    @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
            // The event name and the log list are dropped; only the reason and the messages are
            // kept.
            failure = reason;
            if (exceptionList != null) {
                exceptions.addAll(exceptionList);
            }
        }
    }

    /**
     * 打印错误，listener 不为 null 时回调它的下载失败：message 和 causes 作为异常信息，log 作为日志
     */
    public static void callDownloadError(String tag, @Nullable IPolyvDownloaderSDKListener2 listener, String event, ErrorType type,
                                         String message, @Nullable Throwable cause, @Nullable List<String> causes, String log) {
        Log.e(tag, message);
        // A null listener, such as the one passed after a stop, makes this call log-only.
        if (listener == null) {
            return;
        }
        ArrayList<String> exceptionList = new ArrayList<>();
        exceptionList.add(message);
        if (causes != null) {
            exceptionList.addAll(causes);
        }
        ArrayList<String> logList = new ArrayList<>();
        logList.add(log);
        // Without a cause, the message itself is wrapped in a new Throwable.
        listener.onDownloadError(event, new PolyvDownloaderErrorReason(type, cause == null ? new Throwable(message) : cause), exceptionList, logList);
    }
}
