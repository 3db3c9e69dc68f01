/*
 * Deprecated PolyvQuestionAnswerVO subclass whose constructor forwards vid, examId and type
 * unchanged.
 */
package com.easefun.polyvsdk;

import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;

/**
 * 视频问答后数据存储bean
 */
@Deprecated
public class QuestionAnswerVO extends PolyvQuestionAnswerVO {
    public QuestionAnswerVO(String vid, String examId, int type) {
        super(vid, examId, type);
    }
}
