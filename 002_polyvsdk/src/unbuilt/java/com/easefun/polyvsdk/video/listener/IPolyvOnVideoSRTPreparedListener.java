/*
 * Listener with one no-argument callback announcing that a file is prepared.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnVideoSRTPreparedListener {

	/**
	 * 通知文件已准备好
	 */
	void onVideoSRTPrepared();

}
