/*
 * Receives a download's start, byte progress against a total, success, or error text.
 */
package com.easefun.polyvsdk.download;

public interface  DownloadListener {

	public void onDownloadStart();
	public void onDownloadProgress(long downloaded, long total);
	public void onDownloadSuccess();
	public void onDownloadError(String error);
	
}
