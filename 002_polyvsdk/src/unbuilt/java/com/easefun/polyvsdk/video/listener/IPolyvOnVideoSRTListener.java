package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

import java.util.List;

/**
 * 视频srt字幕出现通知，可用于外部自行处理字幕
 */
public abstract class IPolyvOnVideoSRTListener {

	/**
	 * 当前播放时间匹配的字幕回调
	 *
	 * @param subTitleItems 当前匹配的字幕列表，可能在某一刻会有多个字幕匹配（多个字幕的时间有交叉时），所以用列表表示
	 */
	public void onVideoSRT(@Nullable List<PolyvSRTItemVO> subTitleItems) {
	}

	/**
	 * 字幕可用这个回调出现
	 *
	 * @param subTitleItem 当前匹配的字幕对象
	 *
	 * @deprecated 该方法已废弃，请使用{@link #onVideoSRT(List)}
	 */
	@Deprecated
	@MainThread
	public void onVideoSRT(@Nullable PolyvSRTItemVO subTitleItem) {
	}

}
