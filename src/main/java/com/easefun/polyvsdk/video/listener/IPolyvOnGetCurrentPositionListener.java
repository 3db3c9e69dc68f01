/*
 * Receives a video id with its current position; no unit is fixed here.
 */
package com.easefun.polyvsdk.video.listener;

/**
 * 更新保存的播放时间的监听器
 */
public interface IPolyvOnGetCurrentPositionListener {
	void onGet(String vid, int currentPosition);
}
