/*
 * Contract for a download that can be started and stopped and that reports its events to listeners
 * added beforehand.
 */
package com.easefun.polyvsdk.download;

public interface Downloader {

	void start();

	void stop();

	void addDownloadListener(DownloadListener listener);

}
