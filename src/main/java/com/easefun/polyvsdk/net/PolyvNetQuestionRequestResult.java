/*
 * Pairs a request result type with the parsed question list. PolyvNetQuestionRequest sets the list
 * only on SUCCESS and passes null for every failure.
 */
package com.easefun.polyvsdk.net;

import android.support.annotation.Nullable;

import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.List;

/**
 * 请求题目的返回结果
 *
 * 若需要题目列表则使用{@link PolyvNetQuestionRequestResult#questionList}
 */
public class PolyvNetQuestionRequestResult {
    // <editor-fold defaultstate="collapsed" desc="变量">

    /**
     * 请求结果类型
     */
    @PolyvNetRequestResult.ResultType
    private final int resultType;

    /**
     * 请求到的题目列表
     */
    private final List<PolyvQuestionVO> questionList;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="构造方法">

    public PolyvNetQuestionRequestResult(@PolyvNetRequestResult.ResultType int resultType, @Nullable List<PolyvQuestionVO> questionList) {
        // Both fields are final, so the result cannot change after it is built.
        this.resultType = resultType;
        this.questionList = questionList;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="getter">

    @PolyvNetRequestResult.ResultType
    public int getResultType() {
        return resultType;
    }

    /**
     * Returns null unless the result type is SUCCESS; check getResultType first.
     */
    public List<PolyvQuestionVO> getQuestionList() {
        return questionList;
    }

    // </editor-fold>
}
