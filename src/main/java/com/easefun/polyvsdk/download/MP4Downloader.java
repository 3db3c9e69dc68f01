/*
 * Downloads one MP4 file over HTTP on the calling thread and resumes from a partial temp file.
 * start takes the Multimedia and returns early when the final file already exists. Otherwise it
 * asks for the bytes after those already in the temp file, writes them to it, and renames it to
 * the final name once the byte count reaches the total. Progress, success and errors go to the one
 * listener set by addDownloadListener, and errors are also reported to PolyvQOSAnalytics. stop
 * only sets a flag that the read loop checks, and start clears that flag, so a stop made before
 * start has no effect.
 */
package com.easefun.polyvsdk.download;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.SDKUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MP4Downloader {
    private static final String TAG = "MP4Downloader";
    private final String vid;
    private DownloadListener listener = null;
    /**
     * Volatile so that a stop() from another thread is seen by the read loop between reads.
     */
    private volatile boolean isStop = false;

    public MP4Downloader(String vid) {
        this.vid = vid;
    }

    /**
     * 添加下载监听器
     *
     * @param listener 下载监听器
     */
    public void addDownloadListener(DownloadListener listener){
        this.listener = listener;
    }

    /**
     * 下载停止
     */
    public void stop(){
        isStop = true;
    }

    /**
     * 开始下载
     *
     * @param multimedia 下载资源详细信息
     */
    public void start(Multimedia multimedia){
        // 为空
        if(multimedia == null){
            String errorMesasge = "没有MP4文件下载";
            Log.e(TAG, errorMesasge);
            PolyvQOSAnalytics.error(SDKUtil.getPid(), vid,
                    "download_type_mulitimedia_empty",
                    PolyvQOSAnalytics.getQOSAnalyticsParam(), "");
            if(listener != null){
                listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_EMPTY, new Throwable(errorMesasge)));
            }
            return;
        }

        isStop = false;
        File downloadMP4File = new File(multimedia.getFileDir(), multimedia.getFileName());
        // 文件已下载
        if(downloadMP4File.exists()){
            // 记录进度为1
            if (listener != null) {
                // Reports 1 of 1 because no byte count is taken for a file that already exists.
                listener.onDownloadProgress(1, 1);
            }
            // 记录下载成功
            if (listener != null) {
                listener.onDownloadSuccess();
            }
            return;
        }
        // The temp file is named after the final name up to its first '.', in the same directory:
        // video.mp4 becomes video.
        File downloadTmpFile = new File(multimedia.getFileDir(), multimedia.getFileName().substring(0, multimedia.getFileName().indexOf(".")));
        long downloaded = 0;
        if (downloadTmpFile.exists()) {
            // The bytes already on disk become the resume offset, so a 100-byte temp file sends
            // Range bytes=100-.
            downloaded = downloadTmpFile.length();
        }

        HttpURLConnection connection = null;
        BufferedInputStream bufferedInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            URL url = new URL(multimedia.getUrl());
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            // 开始连接
            int code = connection.getResponseCode();
            // 206 means the server honoured the Range; 200 means it sent the whole file from byte
            // 0.
            if (code == 206 || code == 200) {
                // 文件大小
                String range = "";
                Map<String, String> header = SDKUtil.getHttpResponseHeader(connection);
                if (header.containsKey("Content-Range"))
                    range = header.get("Content-Range");
                long content_length = connection.getContentLength();
                // The total is the part after the '/' of Content-Range, so bytes 100-999/1000
                // gives 1000; without that header the Content-Length is used instead.
                long range_length = range.equals("") ? content_length : Long.valueOf(range.split("/")[1]);
                bufferedInputStream = new BufferedInputStream(connection.getInputStream());
                if (code == 200) {
                    // A 200 body starts at byte 0, so the count restarts and the temp file is
                    // overwritten instead of appended to.
                    downloaded = 0;
                }
                fileOutputStream = new FileOutputStream(downloadTmpFile, downloaded != 0);
                bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 1024);
                // 下载
                byte[] data = new byte[1024];
                int x = 0;
                // The stop flag is checked before each read; a stop leaves the loop with no
                // success or error callback and keeps the temp file.
                while (!isStop && (x = bufferedInputStream.read(data, 0, 1024)) >= 0) {
                    bufferedOutputStream.write(data, 0, x);
                    downloaded += x;
                    // 记录下载进度
                    if (listener != null) {
                        listener.onDownloadProgress(downloaded, range_length);
                    }
                    // 判断文件是否下载成功
                    if (downloaded == range_length) {
                        // Closing before the rename flushes the buffered bytes to disk; setting it
                        // to null keeps the finally block from closing it a second time.
                        bufferedOutputStream.close();
                        bufferedOutputStream = null;
                        // Example: resuming at 100 with a total of 1000, the reads that bring
                        // downloaded to 1000 trigger this rename and the success callback.
                        if (!downloadTmpFile.renameTo(downloadMP4File)) {
                            throw new IOException("rename " + downloadTmpFile + " failed");
                        }
                        if (listener != null) {
                            listener.onDownloadSuccess();
                        }
                        break;
                    }
                }
            } else if(code == 416){
                // 416 means the Range starts at or past the end of the file, so the temp file is
                // taken as whole and renamed.
                if (downloadTmpFile.exists() && !downloadTmpFile.renameTo(downloadMP4File)) {
                    throw new IOException("rename " + downloadTmpFile + " failed");
                }
                // 记录下载成功
                if (listener != null) {
                    listener.onDownloadSuccess();
                }
            } else{
                String errorMesasge = "http code error " + code;
                Log.e(TAG, errorMesasge);
                PolyvQOSAnalytics.error(SDKUtil.getPid(), vid,
                        "download_type_http_code_error",
                        PolyvQOSAnalytics.getQOSAnalyticsParam(),
                        String.valueOf(code));
                if(listener != null){
                    listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_EMPTY, new Throwable(errorMesasge)));
                }
            }
        }catch (Exception e){
            // Any exception ends here as a RUNTIME_EXCEPTION error, including a failed rename or a
            // Content-Range value that cannot be parsed.
            Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
            PolyvQOSAnalytics.error(SDKUtil.getPid(), vid,
                    "download_type_exception",
                    PolyvQOSAnalytics.getQOSAnalyticsParam(),
                    SDKUtil.getExceptionFullMessage(e));
            if(listener != null){
                listener.onDownloadError(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e));
            }
        }finally{
            // 关闭流
            if(bufferedOutputStream != null){
                try {
                    bufferedOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if(fileOutputStream != null){
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if(bufferedInputStream != null){
                try {
                    bufferedInputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if(connection != null){
                connection.disconnect();
            }
        }
    }

    /**
     * Only drops the listener; a download already running goes on until stop() is called.
     */
    public void destroy(){
        listener = null;
    }
}
