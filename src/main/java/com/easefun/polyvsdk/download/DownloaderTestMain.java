/*
 * Runs a PolyvDownloader for one video id and prints its success, failure and progress callbacks
 * to standard output, then stops it after about one second and prints done.
 */
package com.easefun.polyvsdk.download;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloader;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;

public class DownloaderTestMain {
	
	public static void main(String[] args) {
		
		PolyvDownloader polyvDownloader = new PolyvDownloader("YOUR_VIDEO_ID", 1);
		polyvDownloader.setPolyvDownloadProressListener(new PolyvDownloadProgressListener() {
			
			@Override
			public void onDownloadSuccess() {
				System.out.println("下载完成。");
			}
			
			@Override
			public void onDownloadFail(PolyvDownloaderErrorReason error) {
				System.out.println("下载文件发生错误，原因：" + error);
			}
			
			@Override
			public void onDownload(long current, long total) {
				System.out.println("当前下载进度：" + current + " / "  + total);
				
			}
		});
		polyvDownloader.start();
		
		try {
			// The main thread waits one second so the download can run before stop is called; an
			// interrupt only prints its stack trace, and stop still runs afterwards.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		polyvDownloader.stop();
		
		
		System.out.println("done");
	}

}
