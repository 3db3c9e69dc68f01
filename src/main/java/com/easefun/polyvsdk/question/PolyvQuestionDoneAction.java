/*
 * Defines three int outcomes for a question: skipped, answered right and answered wrong. The
 * IntDef annotation limits values that carry DoneAction to these three.
 */
package com.easefun.polyvsdk.question;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvQuestionDoneAction {

    @IntDef({SKIP_QUESTION, ANSWOER_SUCCESS, ANSWOER_FAILURE})
    @Retention(RetentionPolicy.RUNTIME)
    public @interface DoneAction {
    }

    /**
     * 跳过提问
     */
    public static final int SKIP_QUESTION = 1;

    /**
     * 答对了
     */
    public static final int ANSWOER_SUCCESS = 2;

    /**
     * 答错了
     */
    public static final int ANSWOER_FAILURE = 3;
}
