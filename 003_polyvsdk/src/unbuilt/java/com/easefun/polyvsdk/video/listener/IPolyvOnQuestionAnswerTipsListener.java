/*
 * Main-thread callback that receives a non-null tip message about question answering.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

public interface IPolyvOnQuestionAnswerTipsListener {
    @MainThread
    void onTips(@NonNull String msg);
}
