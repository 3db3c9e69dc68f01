/*
 * Declares what a live PPT view implements to resize the video picture between its switched and
 * original layouts, and to store and return left and top offsets for the switched layout and for
 * portrait mode; setLiveType receives whether the stream is audio-only.
 */
package com.easefun.polyvsdk.live.chat;

public interface IPolyvLiveInnerPPTView {

	void videoViewMeasureFinish();

	/** 视频播放画面大小切换尺寸 */
	void videoViewPPTLiveLayoutChange();

	/** 视频播放画面大小换回尺寸 */
	void videoViewPPTLiveLayoutResume();

	/** 设置视频切换尺寸后距左边的距离 */
	void setLayoutChange_left(int left);

	/** 设置视频切换尺寸后距上面的距离 */
	void setLayoutChange_top(int top);

	/** 获取视频切换尺寸后距左边的距离 */
	int getLayoutChange_left();

	/** 获取视频切换尺寸后距上面的距离 */
	int getLayoutChange_top();

	/** 设置竖屏时视频播放距离左边的距离 */
	void setPortrait_left(int left);

	/** 设置竖屏时视频播放距离上面的距离 */
	void setPortrait_top(int top);

	/** 获取竖屏时视频播放距离左边的距离 */
	int getPortrait_left();

	/** 获取竖屏时视频播放距离上面的距离 */
	int getPortrait_top();

	boolean waittingSwapLocationSur();

	void setLiveType(boolean isAudioLiveType);
}
