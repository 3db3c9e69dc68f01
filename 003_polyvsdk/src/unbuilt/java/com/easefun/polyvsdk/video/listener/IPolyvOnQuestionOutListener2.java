/*
 * Main-thread callback that receives a non-null PolyvQuestionVO when a question goes out.
 */
package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

public interface IPolyvOnQuestionOutListener2 {
    @MainThread
    void onOut(@NonNull PolyvQuestionVO question);
}
