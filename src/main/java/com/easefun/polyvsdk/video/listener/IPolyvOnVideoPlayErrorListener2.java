/*
 * Main-thread error callback whose int reason is lint-checked against PlayErrorReason. Its boolean
 * result tells the caller whether the listener took over handling.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

import com.easefun.polyvsdk.video.PolyvPlayErrorReason;

public interface IPolyvOnVideoPlayErrorListener2 {

	/**
	 * @see PolyvPlayErrorReason
	 * @param reason 播放失败的原因
	 * @return 是否在当前处理，true代表当前处理，false代表未处理
	 */
	@MainThread
	boolean onVideoPlayError(@PolyvPlayErrorReason.PlayErrorReason int reason);

}
