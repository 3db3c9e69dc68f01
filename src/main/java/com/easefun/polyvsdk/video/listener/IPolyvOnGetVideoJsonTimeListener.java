/*
 * Two callbacks: one delivers a fetched time, one reports timeout and retry count.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnGetVideoJsonTimeListener {

	/**
	 * 获取到时间时的回调
	 */
	void getTime(long time);

	/**
	 * 请求超时时的回调
	 */
	void timeout(long timeout, long retryCount);

}
