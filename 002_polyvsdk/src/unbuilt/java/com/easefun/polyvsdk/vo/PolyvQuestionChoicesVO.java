/*
 * Represents one answer choice of an in-video question: its text, whether it is correct, and
 * whether the user selected it. Correctness is stored as an int, 1 for right and 0 otherwise, and
 * both constructors normalise to those two values. copyToChoicesVO converts a list of these into
 * QuestionVO.ChoicesVO objects that carry the same text, flag and selection.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.QuestionVO;

import java.util.ArrayList;
import java.util.List;

/**
 * 问题选项
 */
public class PolyvQuestionChoicesVO {

	private final String answer;
	private final int rightAnswer;

	private boolean isSelected;

	@Deprecated
	public PolyvQuestionChoicesVO(String answer, int rightAnswer) {
		// Any value other than 1 counts as wrong, so passing 2 stores 0.
		this(answer, rightAnswer == 1);
	}

	public PolyvQuestionChoicesVO(String answer, boolean isRightAnswer) {
		this.answer = answer;
		this.rightAnswer = isRightAnswer ? 1 : 0;
	}

	/**
	 * @return 多选选项的内容
	 */
	public String getAnswer() {
		return answer;
	}

	/**
	 * @return 多选选项是否是正确的，1表示正确
	 */
	public int getRightAnswer() {
		return rightAnswer;
	}

	/**
	 * @return 多选选项是否是正确的，true表示正确
	 */
	public boolean isRightAnswer() {
		return rightAnswer == 1;
	}

	/**
	 * @return 用户是否选择该选项，true表示选择该选项
	 */
	public boolean isSelected() {
		return isSelected;
	}

	/**
	 * @param selected 用户是否选择该选项
	 */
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
		List<QuestionVO.ChoicesVO> choicesVOList = new ArrayList<QuestionVO.ChoicesVO>();
		// A null input yields an empty but non-null list, which keeps the @NonNull contract.
		if (choicesList == null) {
			return choicesVOList;
		}

		for (PolyvQuestionChoicesVO choices : choicesList) {
			QuestionVO.ChoicesVO choicesVO = new QuestionVO.ChoicesVO(choices.getAnswer(), choices.getRightAnswer());
			choicesVO.setSelected(choices.isSelected());
			choicesVOList.add(choicesVO);
		}

		return choicesVOList;
	}
}
