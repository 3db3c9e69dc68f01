/*
 * Immutable pair of a choice's answer text and an int that marks it, set once in the constructor
 * and read back through getters.
 */
package com.easefun.polyvsdk.vo;

/**
 * 问题的选项信息的对象
 */
public class PolyvQuestionChoicesVO {
    private final String answer;
    private final int rightAnswer;

    public PolyvQuestionChoicesVO(String answer, int rightAnswer) {
        this.answer = answer;
        this.rightAnswer = rightAnswer;
    }

    public String getAnswer() {
        return answer;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }
}
