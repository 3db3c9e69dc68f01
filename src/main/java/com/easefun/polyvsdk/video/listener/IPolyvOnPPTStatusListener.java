package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;

/**
 * pptInfo arrives alongside isPPT, so check isPPT before relying on pptInfo.
 */
public interface IPolyvOnPPTStatusListener {
	/**
	 * 回调pptInfo
	 *
	 * @param vid     视频id
	 * @param isPPT   是否是PPT视频
	 * @param pptInfo 当前视频的pptInfo对象
	 */
	void onPPTCallback(String vid, boolean isPPT, PolyvPptInfo pptInfo);

}
