package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 双击监听器
 */
public interface IPolyvOnGestureDoubleClickListener {

	/**
	 * 手势双击的回调
	 */
	@MainThread
	void callback();
}
