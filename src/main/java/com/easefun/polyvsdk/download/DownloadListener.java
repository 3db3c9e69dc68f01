package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

/**
 * 版本过时，请使用:
 * 新型SDK下载：{@link com.easefun.polyvsdk.IPolyvDownloader}
 *  {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener}
 *  {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener}
 *  {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener}
 *  {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener}
 *  {@link com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener}
 * @see com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener
 * @see com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener
 * @see com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener
 * @see com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener
 * @see com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener
 */
@Deprecated
public interface DownloadListener {

	/**
	 * This is the old single callback set. Its events are now split across the separate listeners
	 * named above.
	 */
	void onDownloadStart();
	void onDownloadSuccess();
	void onDownloadError(PolyvDownloaderErrorReason error);
	/**
	 * Progress is reported as length out of totalLength. Both are long values, so sizes above the
	 * int range still fit.
	 */
	void onDownloadProgress(long length, long totalLength);
	void onByte(int loadSize);

}
