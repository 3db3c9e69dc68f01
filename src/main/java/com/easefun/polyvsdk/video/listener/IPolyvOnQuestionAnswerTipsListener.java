package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

/**
 * @deprecated 已废弃请使用{@link IPolyvOnQuestionListener}
 */
@Deprecated
public interface IPolyvOnQuestionAnswerTipsListener {

	/**
	 * @param tips 提示内容
	 * @param time 当前的时间
	 *
	 * @deprecated 已废弃请使用{@link IPolyvOnQuestionListener}
	 */
	@Deprecated
	@MainThread
	void onTips(@NonNull String tips, int time);

	/**
	 * @param tips 提示内容
	 *
	 * @deprecated 已废弃请使用{@link IPolyvOnQuestionListener}
	 */
	@Deprecated
	@MainThread
	void onTips(@NonNull String tips);

}
