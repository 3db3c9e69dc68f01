/*
 * Immutable record of one answered question, holding the video id, the exam id and a status code
 * that are all set once by the constructor.
 */
package com.easefun.polyvsdk.vo;

/**
 * 播放器提问功能做题返回的对象
 */
public class PolyvQuestionAnswerVO {
    /** 跳过做题 */
    public final static int SKIP_STATUS = 1;
    /** 已做对的题目 */
    public final static int RIGHT_STATUS = 2;
    /** 已做错的题目 */
    public final static int FAULT_STATUS = 3;

    private final String vid;
    private final String examId;
    /**
     * Meant to hold SKIP_STATUS, RIGHT_STATUS or FAULT_STATUS, but the constructor stores any int
     * without checking it.
     */
    private final int answerStatus;

    public PolyvQuestionAnswerVO(String vid, String examId, int answerStatus) {
        this.vid = vid;
        this.examId = examId;
        this.answerStatus = answerStatus;
    }

    public String getVid() {
        return vid;
    }

    public String getExamId() {
        return examId;
    }

    public int getAnswerStatus() {
        return answerStatus;
    }
}
