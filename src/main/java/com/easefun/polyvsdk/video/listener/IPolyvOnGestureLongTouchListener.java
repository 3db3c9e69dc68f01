package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * All three flags arrive together in one main-thread call and are independent booleans.
 */
public interface IPolyvOnGestureLongTouchListener {
	/**
	 * 长按的回调
	 *
	 * @param down 是否点下
	 * @param up 是否抬起
	 * @param changeOrientation 方向是否发生改变
	 */
	@MainThread
	void callback(boolean down, boolean up, boolean changeOrientation);
}
