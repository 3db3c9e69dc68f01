/*
 * Downloads one zip described by a PolyvMultimedia target into the target's file directory, then
 * extracts it there, reporting speed, progress, success or a typed failure through an optional
 * callback. download() does all of this on the calling thread. If the zip already exists it is
 * only extracted. Otherwise the directory is ensured, the file is fetched into a temp file with an
 * HTTP Range request that resumes from the temp file's length, the byte count is checked, and the
 * temp file is renamed to the zip and extracted. Every failure branch logs, sends a QOS error
 * event, calls onFail and writes details to a log file before returning. The volatile cancelled
 * flag set by cancel() is polled during transfer and extraction, and a cancelled run returns
 * without calling onFail or onSuccess.
 */
package com.easefun.polyvsdk.download;

import android.util.Log;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.log.PolyvLogFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipDownloader {

	private static final String logTag = ZipDownloader.class.getSimpleName();
	private final String vid;
	private final String uid;
	private final PolyvMultimedia target;
	/**
	 * Each callback site copies this volatile field into a local before the null check, so a
	 * clearListener() call from another thread between the check and the call cannot cause a
	 * NullPointerException.
	 */
	private volatile PolyvDownloadCallback listener = null;
	/**
	 * Set only by cancel() and never cleared, so a cancelled instance stays cancelled for any
	 * later download() call.
	 */
	private volatile boolean cancelled = false;

	public ZipDownloader(String vid, String uid, PolyvMultimedia target) {
		this.vid = vid;
		this.uid = uid;
		this.target = target;
	}

	public void setListener(PolyvDownloadCallback listener) {
		this.listener = listener;
	}

	public void cancel() {
		cancelled = true;
	}

	/**
	 * Blocks on network and file I/O for the whole transfer and extraction, so it must run on a
	 * worker thread, since Android rejects network access on the main thread.
	 */
	public void download() {
		// A null target fails with MULTIMEDIA_EMPTY before any file or network work is attempted.
		if (target == null) {
			String exception = "没有ZIP文件下载";
			Log.e(logTag, exception);
			PolyvQOSAnalytics.error(vid, uid, "download_type_mulitimedia_empty", "",
					"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
			PolyvDownloadCallback callback = listener;
			if (callback != null) {
				callback.onFail(new PolyvDownloaderErrorReason(ErrorType.MULTIMEDIA_EMPTY, new Throwable(exception)));
			}
			return;
		}

		// A file already present under the final zip name counts as fully downloaded. It is
		// re-extracted over the directory, and a single onProgress(1, 1) precedes onSuccess so
		// listeners see completion.
		File zipFile = new File(target.getFileDir(), target.getFileName());
		if (zipFile.exists()) {
			ArrayList<String> exceptionMsgList = new ArrayList<>();
			int status = unzip(zipFile, new File(target.getFileDir()), exceptionMsgList);
			if (status == STATUS_UNZIP_FAILED) {
				String exception = "zip文件解压失败";
				Log.e(logTag, exception);
				PolyvQOSAnalytics.error(vid, uid, "download_type_unzip_file_fail", "",
						"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
						zipFile.getAbsolutePath(), target.getFileDir());
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onFail(new PolyvDownloaderErrorReason(ErrorType.UNZIP_FILE_ERROR, new Throwable(exception)));
				}
				//把解压异常异常和文件的路径写到日志文件中
				ArrayList<String> wd = new ArrayList<>();
				wd.add(zipFile.getAbsolutePath());
				wd.add(target.getFileDir());
				PolyvLogFile.extractLogcat2File(vid, uid, exceptionMsgList, wd);
				return;
			} else if (status == STATUS_CANCELLED) {
				return;
			} else { // status == STATUS_OK
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onProgress(1, 1);
				}
				callback = listener;
				if (callback != null) {
					callback.onSuccess();
				}
				return;
			}
		}

		File unzipFileDir = new File(target.getFileDir());
		// Creation tries the PolyvDevMountInfo helper first and falls back to File.mkdirs(). A
		// thrown exception and a false return both map to CREATE_UNZIP_DIR_ERROR but send
		// different QOS event names.
		if (!unzipFileDir.exists() && !PolyvDevMountInfo.getInstance().mkdirs(unzipFileDir)) {
			boolean mkdirs;
			try {
				mkdirs = unzipFileDir.mkdirs();
			} catch (Exception e) {
				String exception = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(logTag, exception);
				PolyvQOSAnalytics.error(vid, uid, "download_type_create_unzip_dir_error", "",
						"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
						unzipFileDir.getAbsolutePath());
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_UNZIP_DIR_ERROR, new Throwable(exception)));
				}
				//把exception和文件的路径写到日志文件中
				ArrayList<String> msg = new ArrayList<>();
				msg.add(exception);
				ArrayList<String> wd = new ArrayList<>();
				wd.add(unzipFileDir.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
				return;
			}
			if (!mkdirs) {
				String exception = "解压目录创建失败:" + unzipFileDir.getAbsolutePath();
				Log.e(logTag, exception);
				PolyvQOSAnalytics.error(vid, uid, "download_type_create_unzip_dir_failure", "",
						"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
						unzipFileDir.getAbsolutePath());
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_UNZIP_DIR_ERROR, new Throwable(exception)));
				}
				//把exception和文件的路径写到日志文件中
				ArrayList<String> msg = new ArrayList<>();
				msg.add(exception);
				ArrayList<String> wd = new ArrayList<>();
				wd.add(unzipFileDir.getAbsolutePath());
				PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
				return;
			}
		}

		//根据zip文件名的前缀命名
		File tempFile = new File(target.getFileDir(), target.getFileName().substring(0, target.getFileName().indexOf(".")));
		long finished;
		// The temp file's length is the resume offset: a leftover of 4096 bytes gives finished =
		// 4096 and the header "Range: bytes=4096-".
		if (tempFile.exists()) {
			finished = tempFile.length();
		} else {
			boolean created;
			try {
				created = tempFile.createNewFile();
			} catch (Exception e) {
				String exception = PolyvSDKUtil.getExceptionFullMessage(e, -1);
				Log.e(logTag, exception);
				PolyvQOSAnalytics.error(vid, uid, "download_type_create_zip_tmp_file_error", "",
						"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
						tempFile.getAbsolutePath());
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_ZIP_TMP_FILE_ERROR, new Throwable(exception)));
				}
				//把exception和当前下载的zip的exception和目录写到日志文件中
				ArrayList<String> msg = new ArrayList<>();
				msg.add(exception);
				ArrayList<String> wd = new ArrayList<>();
				wd.add(target.getUrl());
				wd.add(target.getFileDir());
				wd.add(target.getFileName());
				PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
				return;
			}
			if (!created) {
				String exception = "zip临时文件创建失败:" + tempFile.getAbsolutePath();
				Log.e(logTag, exception);
				PolyvQOSAnalytics.error(vid, uid, "download_type_create_zip_tmp_file_failure", "",
						"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
						tempFile.getAbsolutePath());
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_ZIP_TMP_FILE_ERROR, new Throwable(exception)));
				}
				//把exception和当前下载的zip的exception和目录写到日志文件中
				ArrayList<String> msg = new ArrayList<>();
				msg.add(exception);
				ArrayList<String> wd = new ArrayList<>();
				wd.add(target.getUrl());
				wd.add(target.getFileDir());
				wd.add(target.getFileName());
				PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
				return;
			}
			// A newly created temp file starts at offset 0, so the Range header asks for the whole
			// file.
			finished = 0;
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		BufferedOutputStream bufferedOutputStream = null;
		try {
			URL ul = new URL(target.getUrl());
			HttpURLConnection conn = (HttpURLConnection) ul.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes=" + finished + "-");
			conn.addRequestProperty("User-Agent", "polyv-android-sdk2.2.0-20171212");

			int code = conn.getResponseCode();

			// Cancellation is first checked once the response code has arrived, before any body is
			// read.
			if (cancelled) return;

			// 206 means the server honoured the range; 200 may or may not carry a Content-Range,
			// which the branch below decides.
			if (code == HttpURLConnection.HTTP_PARTIAL ||
					code == HttpURLConnection.HTTP_OK) {
				long total = 0;

				//有的code为200 response.header有Content-Range
				Map<String, String> header = PolyvSDKUtil.getHttpResponseHeader(conn);
				String contentRange = "";
				//可以通过ContentRange求出total
				if (header.containsKey("Content-Range")) {
					// A value like "bytes 4096-9999/10000" is split on "/" to give total = 10000,
					// the full file size, which matches finished because finished already includes
					// the resumed offset.
					contentRange = header.get("Content-Range");
				}
				int contentLen = conn.getContentLength();

				//如果contentRange为空
				if (contentRange.equals("")) {
					// Without Content-Range the total is the body length reported by
					// getContentLength().
					total = contentLen;
					// A 200 without Content-Range carries the whole file, so earlier bytes are
					// dropped and the stream below truncates.
					if (code == HttpURLConnection.HTTP_OK) {
						finished = 0;
					}
				} else {
					String range = contentRange.split("/")[1];
					total = Long.valueOf(range);
				}

				inputStream = new BufferedInputStream(conn.getInputStream());
				// Opens in append mode only when resuming (finished != 0), so a 200 that reset
				// finished to 0 rewrites the temp file from the start.
				outputStream = new FileOutputStream(tempFile, finished != 0);
				//包装成BufferedOutputStream
				bufferedOutputStream = new BufferedOutputStream(outputStream, 1024);
				long time = System.currentTimeMillis();
				byte[] buffs = new byte[1024];
				int size;

				// read returns -1 only at end of stream; each pass moves at most 1024 bytes.
				while ((size = inputStream.read(buffs, 0, 1024)) >= 0) {
					// Returning here leaves the partial temp file in place, so a later download()
					// resumes from its length; the finally block still closes the streams.
					if (cancelled) return;
					//把读取到的byte写入outStream
					bufferedOutputStream.write(buffs, 0, size);
					finished += size;
					PolyvDownloadCallback callback = listener;
					if (callback != null) {
						// onSpeed receives the byte count of each chunk, not a rate, so listeners
						// must accumulate it over time themselves.
						callback.onSpeed(size);
					}
					//实时回调当前下载的长度和总长度
					long now = System.currentTimeMillis();
					// Progress is throttled to at most one callback per second of wall time, and
					// this path sends no final onProgress after the loop.
					if (now - time >= 1000) {
						time = now;
						callback = listener;
						if (callback != null) {
							callback.onProgress(finished, total);
						}
					}
				}
				// Both counters measure the whole file, so a stream that ends early or runs long
				// fails here. The temp file is left as it is, and the next attempt resumes from
				// its current length.
				if (finished != total) {
					String exception = "下载长度不正确，下载的长度:" + finished + "，需要下载的长度:" + total;
					Log.e(logTag, exception);
					PolyvQOSAnalytics.error(vid, uid, "download_type_download_zip_file_length_error",
							"", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), exception);
					PolyvDownloadCallback callback = listener;
					if (callback != null) {
						callback.onFail(new PolyvDownloaderErrorReason(ErrorType.DOWNLOAD_ZIP_FILE_LENGTH_ERROR, new Throwable(exception)));
					}
					//把exception和谁的zip下载错误和下载了多大的total写到日志文件中
					ArrayList<String> msg = new ArrayList<>(1);
					msg.add(exception);
					ArrayList<String> wd = new ArrayList<>(1);
					wd.add(tempFile.getAbsolutePath());
					wd.add("下载的长度:" + finished);
					wd.add("需要下载的长度:" + total);
					PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
					return;
				}
			} else if (code == 416) {
				// The temp file is already complete. It is renamed and unzipped below, which
				// reports the result.
			} else {
				// Any status other than 200, 206 or 416 fails with ZIP_HTTP_CODE_ERROR, and the
				// code is recorded in the QOS event and the log file.
				String exception = "http code error " + code;
				Log.e(logTag, exception);
				PolyvQOSAnalytics.error(vid, uid, "download_type_zip_http_code_error",
						"", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
						String.valueOf(code));
				PolyvDownloadCallback callback = listener;
				if (callback != null) {
					callback.onFail(new PolyvDownloaderErrorReason(ErrorType.ZIP_HTTP_CODE_ERROR, new Throwable(exception)));
				}
				//把exception和谁的zip下载错误和http错误码写到日志文件中
				ArrayList<String> msg = new ArrayList<>();
				msg.add(exception);
				ArrayList<String> wd = new ArrayList<>();
				wd.add(target.getUrl());
				wd.add(String.valueOf(code));
				PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
				return;
			}
		} catch (Exception e) {
			String exception = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(logTag, exception);
			PolyvQOSAnalytics.error(vid, uid, "download_type_zip_download_error", "",
					"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
					PolyvSDKUtil.getExceptionFullMessage(e));
			PolyvDownloadCallback callback = listener;
			if (callback != null) {
				callback.onFail(new PolyvDownloaderErrorReason(ErrorType.ZIP_DOWNLOAD_ERROR, e));
			}
			//把exception和谁的zip下载错误写到日志文件中
			ArrayList<String> msg = new ArrayList<>();
			msg.add(exception);
			ArrayList<String> wd = new ArrayList<>();
			wd.add(target.getUrl());
			PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
			return;
		} finally {
			// Closing the buffered stream first flushes its last partial buffer into the temp
			// file. The early returns inside the try, including cancellation, also pass through
			// this block.
			if (bufferedOutputStream != null) {
				try {
					bufferedOutputStream.close();
				} catch (IOException e) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e, -1));
				}
			}
		}

		// renameTo signals failure by returning false rather than throwing. After a successful
		// rename the temp file is gone, so a later download() takes the existing-zip branch.
		if (!tempFile.renameTo(zipFile)) {
			String exception = "重命名失败从" + tempFile.getAbsolutePath() + "到" + zipFile.getAbsolutePath();
			Log.e(logTag, exception);
			PolyvQOSAnalytics.error(vid, uid, "download_type_zip_rename_error", "",
					"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(), exception);
			PolyvDownloadCallback callback = listener;
			if (callback != null) {
				callback.onFail(new PolyvDownloaderErrorReason(ErrorType.ZIP_RENAME_ERROR, new Throwable(exception)));
			}
			//把exception和重命名的zip路径写到日志文件中
			ArrayList<String> msg = new ArrayList<>();
			msg.add(exception);
			ArrayList<String> wd = new ArrayList<>();
			wd.add(tempFile.getAbsolutePath());
			wd.add(zipFile.getAbsolutePath());
			PolyvLogFile.extractLogcat2File(vid, uid, msg, wd);
			return;
		}

		// 解压zip文件到该目录
		ArrayList<String> exceptionMsgList = new ArrayList<>();
		// Extraction goes into the same directory that holds the zip, overwriting files of the
		// same names.
		int status = unzip(zipFile, unzipFileDir, exceptionMsgList);
		if (status == STATUS_UNZIP_FAILED) {
			String exception = "zip文件解压失败";
			Log.e(logTag, exception);
			PolyvQOSAnalytics.error(vid, uid, "download_type_unzip_file_fail", "",
					"", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam(),
					zipFile.getAbsolutePath(), target.getFileDir());
			PolyvDownloadCallback callback = listener;
			if (callback != null) {
				callback.onFail(new PolyvDownloaderErrorReason(ErrorType.UNZIP_FILE_ERROR, new Throwable(exception)));
			}
			//把解压异常异常和文件的路径写到日志文件中
			ArrayList<String> wd = new ArrayList<>();
			wd.add(zipFile.getAbsolutePath());
			wd.add(target.getFileDir());
			PolyvLogFile.extractLogcat2File(vid, uid, exceptionMsgList, wd);
			return;
		} else if (status == STATUS_CANCELLED) {
			return;
		} else { // status == STATUS_OK
			// Unlike the existing-zip branch, this path sends no onProgress(1, 1) before
			// onSuccess; the last progress came from the throttled loop.
			PolyvDownloadCallback callback = listener;
			if (callback != null) {
				callback.onSuccess();
			}
			return;
		}
	}

	/**
	 * Result codes of unzip(), checked at both extraction sites in download().
	 */
	private static final int STATUS_OK        = 1;
	private static final int STATUS_UNZIP_FAILED = 2;
	private static final int STATUS_CANCELLED = 3;

	/**
	 * unzip the files
	 *
	 * @param zip 需要解压的Zip
	 * @param to 解压到哪个目录 (若目录存在会覆盖原文件)
	 * @param msg 用于记录日志
	 */
	private int unzip(File zip, File to, ArrayList<String> msg) {
		// The ZipFile is opened inside the try so that an unreadable or non-zip file becomes
		// STATUS_UNZIP_FAILED, and the outer finally closes it on every return, including
		// cancellation.
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zip);
			// A trailing separator is added so that the prefix test below does not accept a
			// sibling: a target of "/data/out" must not match "/data/outside/x".
			String canonicalDir = to.getCanonicalPath();
			if (!canonicalDir.endsWith(File.separator)) {
				canonicalDir = canonicalDir + File.separator;
			}
			Enumeration e = zipFile.entries();
			InputStream is = null;
			OutputStream os = null;
			while (e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				String entryName = entry.getName();
				String name = to + File.separator + entryName;
				File file = new File(name);
				// Each entry path is resolved canonically. A name such as "../x" that lands
				// outside the target directory throws, which fails the whole extraction, and
				// entries written before it stay on disk.
				if (!file.getCanonicalPath().startsWith(canonicalDir)) {
					throw new IOException("zip entry is outside of target dir: " + entryName);
				}
				// Directory entries only create the directory; their contents arrive as separate
				// entries.
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent directories are created as needed because an archive may list a file
				// without a preceding entry for its directory.
				File parent = file.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}

				try {
					is = new BufferedInputStream(zipFile.getInputStream(entry));
					// FileOutputStream without the append flag truncates an existing file, so
					// every extraction fully replaces earlier output.
					os = new BufferedOutputStream(new FileOutputStream(file));
					byte[] buffer = new byte[1024];
					int ch;
					while ((ch = is.read(buffer)) != -1) {
						// Cancellation is polled per 1024-byte buffer. The inner finally closes
						// this entry's streams and the outer one closes the archive, leaving a
						// half-written file behind. An empty entry never reaches this check.
						if (cancelled) return STATUS_CANCELLED;
						os.write(buffer, 0, ch);
					}
				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e1) {
							Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e1) {
							Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
						}
					}
				}
			}
			return STATUS_OK;
		} catch (Exception e) {
			// The full exception text is appended to msg; download() passes that list on to the
			// log file when extraction fails.
			String exception = PolyvSDKUtil.getExceptionFullMessage(e, -1);
			Log.e(logTag, exception);
			if (msg != null) {
				msg.add(exception);
			}
			return STATUS_UNZIP_FAILED;
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e1) {
					Log.e(logTag, PolyvSDKUtil.getExceptionFullMessage(e1, -1));
				}
			}
		}
	}

	/**
	 * Removes the callback without stopping work: a running download continues, and its later
	 * events are skipped at the null checks.
	 */
	public void clearListener() {
		listener = null;
	}

	@Retention(RetentionPolicy.SOURCE)
	private @interface ZipDownloadResult {}
}
