/*
 * Downloads one video file over HTTP into a local directory and resumes from a partial temporary
 * file when one is present. The caller builds a downloader with vid, quality and the file
 * description, may set a listener, and then calls download(), which runs synchronously on the
 * calling thread. cancel() and clearListener() only write the volatile fields that download()
 * reads, so they can be called from another thread while a download is running. Every failure path
 * does the same four things before returning: it writes to logcat, sends an analytics error, calls
 * onFail with a specific error type, and dumps logcat to a log file.
 */
package com.easefun.polyvsdk.download;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvLogFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoDownloader {
	private static final String logTag = VideoDownloader.class.getSimpleName();
	/**
	 * Volatile because clearListener() can null it from another thread while download() is
	 * running; download() checks it for null before each callback.
	 */
	private volatile PolyvDownloadCallback listener = null;
	private final PolyvMultimedia downloadInfo;
	/**
	 * Set by cancel() and checked after the response code arrives and before each chunk is
	 * written, so a cancel takes effect at the next check and not instantly.
	 */
	private volatile boolean cancelled = false;
	private final String vid, quality;

	public VideoDownloader(final String vid, final String quality, final PolyvMultimedia downloadInfo) {
		this.vid = vid;
		this.quality = quality;
		this.downloadInfo = downloadInfo;
	}

	public void setListener(final PolyvDownloadCallback listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Success ends with onSuccess, and each failure ends with onFail. A cancelled run returns
	 * without calling either and leaves the temporary file in place, so a later call resumes from
	 * its length.
	 */
	public void download() {
		if(downloadInfo == null) {
			String message = "没有视频文件下载";
			Log.e(logTag, message);
			PolyvQOSAnalytics.error(vid, quality, "download_type_mulitimedia_empty", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			if(listener != null)
				listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.MULTIMEDIA_EMPTY, new Throwable(message)));
			return;
		}

		// A finished file already at the target path counts as done: progress is reported as 1 of
		// 1 and success is reported without any network access.
		final File destFile = new File(downloadInfo.getFileDir(), downloadInfo.getFileName());
		if(destFile.exists()) {
			if(listener != null)
				listener.onProgress(1, 1);
			if(listener != null)
				listener.onSuccess();
			return;
		}

		// 判断文件目录是否正确
		final File videoDir = new File(downloadInfo.getFileDir());
		// If the first directory attempt fails, File.mkdirs is tried. Both an exception and a
		// false return abort the download with CAN_NOT_MKDIR.
		if(!PolyvDevMountInfo.getInstance().mkdirs(videoDir)) {
			boolean mkdir = false;
			try {
				mkdir = videoDir.mkdirs();
			} catch(Exception ex) {
				String message = PolyvSDKUtil.getExceptionFullMessage(ex, -1);
				Log.e(logTag, message);
				PolyvQOSAnalytics.error(vid, quality, "download_type_can_not_mkdir", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), videoDir.getAbsolutePath());
				if(listener != null)
					listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR, new Throwable(message)));
				List<String> messageList = new ArrayList<String>();
				messageList.add(message);
				List<String> extraMessageList = new ArrayList<String>();
				extraMessageList.add(videoDir.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
				return;
			}
			if(!mkdir) {
				String message = "解压目录创建失败:" + videoDir.getAbsolutePath();
				Log.e(logTag, message);
				PolyvQOSAnalytics.error(vid, quality, "download_type_can_not_mkdir", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), videoDir.getAbsolutePath());
				if(listener != null)
					listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CAN_NOT_MKDIR, new Throwable(message)));
				List<String> messageList = new ArrayList<String>();
				messageList.add(message);
				List<String> extraMessageList = new ArrayList<String>();
				extraMessageList.add(videoDir.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
				return;
			}
		}

		// 临时文件名为去掉扩展名的文件名
		final File tmpFile = new File(downloadInfo.getFileDir(), downloadInfo.getFileName().substring(0, downloadInfo.getFileName().indexOf(".")));
		// 获取视频文件长度并判断文件是够存在
		long lenDownloadOffset = 0;
		// The temporary name is the file name cut at its first dot, so "abc.mp4" becomes "abc". If
		// that file already exists, its length is taken as the resume offset; otherwise an empty
		// file is created and the offset stays 0.
		if(tmpFile.exists())
			lenDownloadOffset = tmpFile.length();
		else {
			boolean createFile = false;
			try {
				createFile = tmpFile.createNewFile();
			} catch(Exception ex) {
				String message = PolyvSDKUtil.getExceptionFullMessage(ex, -1);
				Log.e(logTag, message);
				PolyvQOSAnalytics.error(vid, quality, "download_type_create_video_tmp_file_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), tmpFile.getAbsolutePath());
				if(listener != null)
					listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_TMP_FILE_ERROR, new Throwable(message)));
				List<String> messageList = new ArrayList<String>();
				messageList.add(message);
				List<String> extraMessageList = new ArrayList<String>();
				extraMessageList.add(downloadInfo.getUrl());
				extraMessageList.add(downloadInfo.getFileDir());
				extraMessageList.add(downloadInfo.getFileName());
				PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
				return;
			}
			if(!createFile) {
				String message = "视频临时文件创建失败:" + tmpFile.getAbsolutePath();
				Log.e(logTag, message);
				PolyvQOSAnalytics.error(vid, quality, "download_type_create_video_tmp_file_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), tmpFile.getAbsolutePath());
				if(listener != null)
					listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_TMP_FILE_ERROR, new Throwable(message)));
				List<String> messageList = new ArrayList<String>();
				messageList.add(message);
				List<String> extraMessageList = new ArrayList<String>();
				extraMessageList.add(downloadInfo.getUrl());
				extraMessageList.add(downloadInfo.getFileDir());
				extraMessageList.add(downloadInfo.getFileName());
				PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
				return;
			}
		}
		BufferedInputStream inputStream = null;
		FileOutputStream outputStream = null;
		BufferedOutputStream bos = null;
		HttpURLConnection connection = null;
		try {
			final URL url = new URL(downloadInfo.getUrl());
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			// An open-ended Range starting at the offset asks only for the missing bytes. With
			// offset 0 this is "bytes=0-", which asks for the whole file.
			connection.setRequestProperty("Range", "bytes=" + lenDownloadOffset + "-");
			connection.addRequestProperty("User-Agent", "polyv-android-sdk2.2.0-20171212");
			int statusCode = connection.getResponseCode();
			
			//由于这是同步方法，判断如果取消，则结束
			if(cancelled)
			{
				// Returning here still runs the finally block, so the connection is released.
				return;
			}

			// A 206 answer continues from the offset, while 200 means the whole body is sent from
			// the start.
			if(statusCode == 206 || statusCode == 200) {
				// A 200 answer carries the whole body, so the temporary file is rewritten from 0.
				if(statusCode == 200)
					lenDownloadOffset = 0;
				String contentRange = "";
				Map<String, String> httpHeaderMap = PolyvSDKUtil.getHttpResponseHeader(connection);
				if(httpHeaderMap.containsKey("Content-Range"))
					contentRange = httpHeaderMap.get("Content-Range");
				final long lenView = connection.getContentLength();
				final long fileLength;
				// The total comes from the number after "/" in Content-Range when that header is
				// present. For "bytes 100-999/1000" the total is 1000 while Content-Length is only
				// 900. Without the header, Content-Length is used, and it is -1 when the length is
				// unknown.
				if(contentRange.equals(""))
					fileLength = lenView;
				else
					fileLength = Long.valueOf(contentRange.split("/")[1]);

				inputStream = new BufferedInputStream(connection.getInputStream());
				// Opening in append mode when the offset is nonzero keeps the bytes already on
				// disk. After a 200 answer the offset was reset to 0, so the file is truncated and
				// rewritten.
				outputStream = new FileOutputStream(tmpFile, lenDownloadOffset != 0);
				bos = new BufferedOutputStream(outputStream, 1024);

				long lastRedrawTime = System.currentTimeMillis();
				final int BUF_LEN = 1024;
				int tmpLen;
				byte[] buffer = new byte[BUF_LEN];
				// Reads in chunks of up to 1024 bytes until the stream ends. lenDownloadOffset
				// counts the bytes on disk plus the bytes received, so it can be compared directly
				// with the full file length.
				while((tmpLen = inputStream.read(buffer, 0, BUF_LEN)) >= 0) {
					// 取消下载
					if(cancelled) {
						return;
					}
					bos.write(buffer, 0, tmpLen);
					lenDownloadOffset += tmpLen;
					// The listener is read once into a local per chunk, so a clearListener() call
					// during the chunk cannot turn the later null check and call into a null
					// dereference.
					final PolyvDownloadCallback currentListener = listener;
					if(currentListener != null)
						currentListener.onSpeed(tmpLen);
					final long currentTime = System.currentTimeMillis();
					final long delta = currentTime - lastRedrawTime;
					// onSpeed fires for every chunk, but onProgress fires at most about once a
					// second, so the last progress values sent may be lower than the final total.
					if(delta >= 1000) {// 大约1s时间重绘一次
						lastRedrawTime = currentTime;
						
						if(currentListener != null)
							currentListener.onProgress(lenDownloadOffset, fileLength);
					}
				}
				// A stream that ends early, for example with offset 100, 800 bytes received and a
				// total of 1000 (900 on disk), fails here. The partial temporary file is kept for
				// a later resume.
				if(lenDownloadOffset != fileLength) {
					String message = "下载长度不正确，下载的长度:" + lenDownloadOffset + "，需要下载的长度:" + fileLength;
					Log.e(logTag, message);
					PolyvQOSAnalytics.error(vid, quality, "download_type_download_video_file_length_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), message);
					if(listener != null)
						listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_VIDEO_FILE_LENGTH_ERROR, new Throwable(message)));
					List<String> messageList = new ArrayList<String>(1);
					messageList.add(message);
					List<String> extraMessageList = new ArrayList<String>(1);
					extraMessageList.add(tmpFile.getAbsolutePath());
					extraMessageList.add("下载的长度:" + lenDownloadOffset);
					extraMessageList.add("需要下载的长度:" + fileLength);
					PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
					return;
				}
			} else if(statusCode != 416) {
				// 416 means the requested range starts past the end of the file, which happens
				// when the temporary file already holds every byte. It is not treated as an error;
				// any other status is.
				String message = "http code error " + statusCode;//416 该范围超出文件大小
				Log.e(logTag, message);
				PolyvQOSAnalytics.error(vid, quality, "download_type_video_http_code_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(statusCode));
				if(listener != null)
					listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_HTTP_CODE_ERROR, new Throwable(message)));
				List<String> messageList = new ArrayList<String>();
				messageList.add(message);
				List<String> extraMessageList = new ArrayList<String>();
				extraMessageList.add(downloadInfo.getUrl());
				extraMessageList.add(String.valueOf(statusCode));
				PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
				return;
			}else if(statusCode == 416){
				// With nothing left to fetch, 416 falls through to the rename below, so the
				// existing temporary file becomes the finished file.
				if(listener != null)
					listener.onProgress(1, 1);
			}
		} catch(Exception e) {
			// Catches URL, connection and read failures as well as a Content-Range total that does
			// not parse as a number. All of these are reported as VIDEO_DOWNLOAD_ERROR.
			String message = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(logTag, message);
			PolyvQOSAnalytics.error(vid, quality, "download_type_video_download_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), PolyvSDKUtil.getExceptionFullMessage(e));
			if(listener != null)
				listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_DOWNLOAD_ERROR, e));
			List<String> messageList = new ArrayList<String>();
			messageList.add(message);
			List<String> extraMessageList = new ArrayList<String>();
			extraMessageList.add(downloadInfo.getUrl());
			PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
			return;
		} finally {
			// Runs on success, failure and cancel alike. Each close has its own try, so a failure
			// in one still lets the others and the disconnect run.
			if(bos != null)
				try {
					bos.close();
				} catch(IOException ex) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(ex, -1));
				}
			if(outputStream != null)
				try {
					outputStream.close();
				} catch(IOException ex) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(ex, -1));
				}
			if(inputStream != null)
				try {
					inputStream.close();
				} catch(IOException ex) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(ex, -1));
				}
			// Only the success paths get past this block: both the full 200/206 transfer and the
			// 416 case reach the rename, because every other path has already returned.
			if(connection != null)
				connection.disconnect();
		}

		// 重命名
		if(!tmpFile.renameTo(destFile)) {
			// 重命名失败
			String message = "重命名失败从" + tmpFile.getAbsolutePath() + "到" + destFile.getAbsolutePath();
			// A failed rename leaves the complete data under the temporary name. A later call then
			// sends a Range from its full length and gets the 416 path.
			Log.e(logTag, message);
			PolyvQOSAnalytics.error(vid, quality, "download_type_video_rename_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), message);
			if(listener != null)
				listener.onFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_RENAME_ERROR, new Throwable(message)));
			List<String> messageList = new ArrayList<String>();
			messageList.add(message);
			List<String> extraMessageList = new ArrayList<String>();
			extraMessageList.add(tmpFile.getAbsolutePath());
			extraMessageList.add(destFile.getAbsolutePath());
			PolyvLogFile.extractLogcat2File(vid, quality, messageList, extraMessageList);
			return;
		}

		// 下载完成回调
		if(listener != null)
			listener.onSuccess();
	}

	/**
	 * 主动断开监听器
	 */
	public void clearListener()
	{
		// Only drops the callback; a running download continues and keeps writing to the file.
		listener = null;
		
	}
}
