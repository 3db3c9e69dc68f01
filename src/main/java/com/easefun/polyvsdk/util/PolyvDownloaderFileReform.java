/*
 * Starts the one-time m3u8 rewrite of downloaded files. reform checks for a context, a download
 * directory and the stored done flag, then queues a PolyvDownloaderFileReformRunnable on a single
 * static worker thread.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载文件的修正类
 * 使用单线程来改正下载目录内的m3u8文件
 */
public class PolyvDownloaderFileReform {
	private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Shared with the runnable, which rechecks the done flag under this lock so that tasks queued
	 * before the flag was saved do nothing.
	 */
	static final Object lock = new Object();

	public static void reform(Context context){
		if(context == null)
			return;
		//判断主目录是否存在
		File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
		if(downloadDir == null)
			return;
		// 判断是否改革完毕
		boolean isReform = PolyvSharedPreferences.getDownloadReform(context);
		if(isReform)
			return;
		//开启子线程去更改
		executorService.execute(new PolyvDownloaderFileReformRunnable(context));
	}
}
