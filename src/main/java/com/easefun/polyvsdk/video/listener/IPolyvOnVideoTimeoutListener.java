package com.easefun.polyvsdk.video.listener;

/**
 * Both are ints, and bufferTime is reported against the maxBufferTime limit.
 */
public interface IPolyvOnVideoTimeoutListener {

	/**
	 * 发生缓冲时间超时的提示
	 *
	 * @param bufferTime 缓冲的时间
	 * @param maxBufferTime 最大缓冲时间
	 */
	void onBufferTimeout(int bufferTime, int maxBufferTime);

}
