/*
 * Deprecated listener that receives the skipped question. IPolyvOnQuestionListener.onSkipCallback
 * takes the same @NonNull PolyvQuestionVO argument.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

/**
 * @deprecated 废弃，使用IPolyvOnQuestionListener.onSkipCallback替代
 */
@Deprecated
public interface IPolyvOnQuestionOutListener2 {

	@Deprecated
	@MainThread
	void onOut(@NonNull PolyvQuestionVO out);

}
