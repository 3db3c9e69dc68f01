/*
 * Represents one answer choice of a question: its text, whether it is correct (kept as the int 1
 * or 0), and a mutable selected flag. copyToChoicesVO turns a list of these into
 * QuestionVO.ChoicesVO objects with the same answer, correct value and selection.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.QuestionVO;

import java.util.ArrayList;
import java.util.List;

public class PolyvQuestionChoicesVO {
    private final String answer;
    private final int rightAnswer;
    private boolean isSelected;

    /**
     * 已废除
     */
    @Deprecated
    public PolyvQuestionChoicesVO(String answer, int rightAnswer) {
        // Only 1 counts as correct; any other value, for example 2, is stored as 0 after passing
        // through the boolean constructor.
        this(answer, rightAnswer == 1);
    }

    /**
     * 构造器
     *
     * @param answer        选项内容
     * @param isRightAnswer 是否正确答案，true为正确答案
     */
    public PolyvQuestionChoicesVO(String answer, boolean isRightAnswer) {
        this.answer = answer;
        // Storing only 1 or 0 keeps getRightAnswer and isRightAnswer consistent with each other.
        this.rightAnswer = isRightAnswer ? 1 : 0;
    }

    public String getAnswer() {
        return answer;
    }

    public int getRightAnswer() {
        return rightAnswer;
    }

    public boolean isRightAnswer() {
        return rightAnswer == 1;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public String toString() {
        return "PolyvQuestionChoicesVO{" +
                "answer='" + answer + '\'' +
                ", rightAnswer=" + rightAnswer +
                ", isSelected=" + isSelected +
                '}';
    }

    @NonNull
    static List<QuestionVO.ChoicesVO> copyToChoicesVO(List<PolyvQuestionChoicesVO> choicesList) {
        List<QuestionVO.ChoicesVO> choicesVOList = new ArrayList<>();
        // A null input gives an empty list rather than null, which keeps the NonNull contract.
        if (choicesList == null) {
            return choicesVOList;
        }
        // Order is kept, and each element becomes a new ChoicesVO that carries its selected state
        // as well.
        for (PolyvQuestionChoicesVO questionChoicesVO : choicesList) {
            QuestionVO.ChoicesVO choicesVO = new QuestionVO.ChoicesVO(questionChoicesVO.getAnswer(), questionChoicesVO
                    .getRightAnswer());
            choicesVO.setSelected(questionChoicesVO.isSelected());
            choicesVOList.add(choicesVO);
        }
        return choicesVOList;
    }
}
