package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * Both methods have empty bodies, so a subclass overrides only the one it uses. The times variant
 * replaces the deprecated one.
 */
public abstract class IPolyvOnGestureSwipeLeftListener {
	/**
	 * @param start 左滑是否开始
	 * @param end 左滑是否结束
	 *
	 * @deprecated 该方法已废弃，请改为callback(boolean start, int times, boolean end)
	 */
	@Deprecated
	@MainThread
	public void callback(boolean start, boolean end) {
	}

	/**
	 * @param start 左滑是否开始
	 * @param times 左滑触发的次数
	 * @param end 左滑是否结束
	 */
	public void callback(boolean start, int times, boolean end) {
	}
}
