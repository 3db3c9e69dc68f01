/*
 * Declares the setters that attach event listeners to a downloader: progress, speed, before-start,
 * start, stop, video info, unzip, waiting and PPT events, plus SDK-internal hooks. Several events
 * have a deprecated setter and a "2" setter taking a newer listener type. The SDK before-start,
 * stop and end hooks are the ones PolyvDownloaderManager installs to admit starts under its queue
 * limit and to free queue slots when a download stops, succeeds or fails.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;

public interface IPolyvDownloaderListenerEvent {

	/**
	 * 监听下载进度的接口
	 * @deprecated 请使用{@link #setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2)}
	 */
	@Deprecated
	void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener);

	/**
	 * 监听下载进度的接口
	 *
	 * @deprecated 请使用{@link #setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2)}
	 */
	@Deprecated
	void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener);

	/**
	 * 监听下载进度的接口
	 */
	void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener);

	/**
	 * 监听下载速度的接口
	 * 监听下载速度，需要使用{@link com.easefun.polyvsdk.IPolyvDownloader#setSpeedCallbackInterval(int)}设置回调速度的时间间隔
	 */
	void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener iPolyvDownloaderSpeedListener);

	/**
	 * Superseded by setPolyvDownloadBeforeStartListener2, which takes the newer listener type.
	 */
	@Deprecated
	void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener listener);

	/**
	 * Listener told before a download begins, using the newer listener type.
	 */
	void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 listener);

	/**
	 * 添加下载状态监听事件
	 * <strong>注意：请在下载开始前设置监听事件，不然无法获取到下载开始事件</strong>
	 * 请使用{@link #setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2)}
	 */
	@Deprecated
	void setPolyvDownloadStartListener(IPolyvDownloaderStartListener startListener);

	/**
	 * 添加下载状态监听事件
	 * <strong>注意：请在下载开始前设置监听事件，不然无法获取到下载开始事件</strong>
	 */
	void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 startListener);

	/**
	 * Per IPolyvDownloader.stop(boolean), this listener is triggered only when stop is called with
	 * true.
	 */
	void setPolyvDownloadStopListener(IPolyvDownloaderStopListener stopListener);

	void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener listener);

	void setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener listener);

	void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener listener);

	/**
	 * Receives events of PPT downloads, which PolyvDownloaderManager keeps in its separate PPT
	 * cache.
	 */
	void setPolyvDownloadPptListener(IPolyvDownloaderPptListener listener);

	/**
	 * 该监听器仅用于sdk内下载页开发，用于控制是否能开始下载
	 */
	void setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener listener);

	/**
	 * 该监听器仅用于sdk内下载页开发，用于控制下载状态
	 */
	@Deprecated
	void setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener listener);

	/**
	 * 该监听器仅用于sdk内下载页开发，用于控制下载状态
	 */
	@Deprecated
	void setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener listener);

	/**
	 * 该监听器仅用于sdk内下载页开发，用于控制下载状态
	 */
	@Deprecated
	void setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener listener);


}
