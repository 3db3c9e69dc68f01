package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * 问答互动回调
 */
public interface IPolyvOnQuestionListener {

	/**
	 * 弹出问答的回调
	 *
	 * @param popUp 问答项
	 */
	@MainThread
	void onPopUp(@NonNull PolyvQuestionVO popUp);

	/**
	 * 跳过问答时的回调
	 *
	 * @param out 问答项
	 */
	@MainThread
	void onSkipCallback(@NonNull PolyvQuestionVO out);

	/**
	 * 用户回答结束后的回调，不管回答是否正确都会进入该回调
	 *
	 * @param isRight 是否是正确的，true表示正确
	 * @param out 问答项
	 * @param answer 用户的回答
	 * @param time 回答所用的时间
	 */
	@MainThread
	void onAnswerResult(boolean isRight, @NonNull PolyvQuestionVO out, @NonNull String answer, int time);

}
