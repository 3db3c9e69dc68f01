/*
 * Downloads one media file over HTTP into a temporary file, resuming from that file's current
 * length with a Range header, and renames it to the final name once the expected byte count is
 * reached. start runs the whole transfer on the calling thread and reports progress, success or
 * errors to the single registered listener. stop sets a volatile flag that the copy loop checks
 * before each read, so another thread can end the transfer. destroy drops the listener, so later
 * callbacks are skipped.
 */
package com.easefun.polyvsdk.download;

import android.util.Log;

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

	private DownloadListener listener = null; // 下载监听器
	private volatile boolean isStop = false; // 停止下载

	public void addDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public void stop() {
		isStop = true;
	}

	public void start(Multimedia multimedia) {
		if (multimedia == null) {
			if (listener != null)
				listener.onDownloadError("没有MP4文件下载");
			return;
		}

		// Cleared on each start, so an earlier stop does not block a new download.
		isStop = false;
		File downloadMP4File = new File(multimedia.getFileDir(), multimedia.getFileName());
		// A finished file is reported as progress 1 of 1 plus success, with no request made.
		if (downloadMP4File.exists()) {
			if (listener != null)
				listener.onDownloadProgress(1, 1);
			if (listener != null)
				listener.onDownloadSuccess();
			return;
		}
		
		//缓存文件，下载完成时改名为视频文件
		File downloadTmpFile = new File(multimedia.getFileDir(), multimedia.getFileName().substring(0, multimedia.getFileName().indexOf(".")));
		
		// Bytes already in the temporary file become the resume offset; the temporary name is the
		// file name cut at its first dot, so "a.mp4" resumes from "a".
		long downloaded = 0;
		if (downloadTmpFile.exists())
			downloaded = downloadTmpFile.length();
		
		HttpURLConnection connection = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;

		try {
			URL url = new URL(multimedia.getUrl());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// With 500 bytes on disk this asks for "bytes=500-".
			connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
			int code = connection.getResponseCode();

			if (code == 206 || code == 200) {
				// 服务器忽略Range时返回完整文件，需从头写入
				if (code == 200)
					downloaded = 0;

				String content_range = "";
				Map<String, String> resp_headers = SDKUtil.getHttpResponseHeader(connection);
				if (resp_headers.containsKey("Content-Range"))
					content_range = resp_headers.get("Content-Range");

				long content_length = connection.getContentLength();
				long range_length;
				if (content_range.equals(""))
					range_length = content_length;
				else {
					// The total after the slash of Content-Range, such as 1000 in "bytes
					// 500-999/1000", is the whole file size; without that header, Content-Length
					// is used instead.
					range_length = Long.valueOf(content_range.split("/")[1]);
				}

				bis = new BufferedInputStream(connection.getInputStream());
				// Appends when resuming and overwrites when starting from zero, including after a
				// 200 reset.
				fos = new FileOutputStream(downloadTmpFile, downloaded != 0);
				bos = new BufferedOutputStream(fos, 1024);

				byte data[] = new byte[1024];
				int x = 0;
				// Ends at end of stream or on stop; a stopped transfer leaves its partial
				// temporary file for a later resume.
				while (!isStop && (x = bis.read(data, 0, 1024)) >= 0) {
					bos.write(data, 0, x);
					downloaded += x;

					if (listener != null)
						listener.onDownloadProgress(downloaded, range_length);
					
					// Running total against the full size: 500 bytes on disk plus 500 read equals
					// 1000, so the buffer is flushed into the file before the rename.
					if(downloaded == range_length) {
						bos.flush();
						if (downloadTmpFile.renameTo(downloadMP4File)) {
							if (listener != null)
								listener.onDownloadSuccess();
						} else if (listener != null)
							listener.onDownloadError("重命名MP4文件失败");
					}
				}
			}else if (code == 416) { // MP4文件未知原因已完全下载完
				// A 416 means the requested range starts past the end, so the temporary file is
				// taken as complete.
				if (downloadTmpFile.renameTo(downloadMP4File)) {
					if (listener != null)
						listener.onDownloadSuccess();
				} else if (listener != null)
					listener.onDownloadError("重命名MP4文件失败");
			} else
				if (listener != null)
					listener.onDownloadError("Http return " + code);

		} catch (Exception e) {
			// Failures in building the URL, connecting, parsing headers or reading all become
			// error callbacks.
			if (listener != null)
				listener.onDownloadError(SDKUtil.getExceptionFullMessage(e, -1));
		} finally {
			// Each stream closes in its own try, so one failed close does not skip the rest; close
			// failures are only logged.
			try {
				if(bos != null)
					bos.close();
			} catch (IOException e) {
				Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			}
			
			try {
				if(fos != null)
					fos.close();
			} catch (IOException e) {
				Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			}

			try {
				if(bis != null)
					bis.close();
			} catch (IOException e) {
				Log.e(TAG, SDKUtil.getExceptionFullMessage(e, -1));
			}
		}
	}

	public void destroy() {
		listener = null;
	}

}
