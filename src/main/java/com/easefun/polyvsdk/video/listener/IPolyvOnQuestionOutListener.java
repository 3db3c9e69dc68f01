/*
 * Main-thread callback receiving a non-null QuestionVO; the replacement passes PolyvQuestionVO, so
 * implementers must switch types.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.QuestionVO;

/**
 * @deprecated 被{@link IPolyvOnQuestionOutListener2}替代
 */
@Deprecated
public interface IPolyvOnQuestionOutListener {
    @MainThread
    void onOut(@NonNull QuestionVO question);
}
