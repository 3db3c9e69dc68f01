/*
 * Main-thread error callback that receives the failure as three separate strings.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

public interface IPolyvOnVideoPlayeErrorListener {

	@MainThread
	void onVideoPlayError(String errorInfo, String errorMsg, String otherInfo);

}
