/*
 * Holds one in-video question with its answer choices as plain values. The constructor sets every
 * field of the outer class once, and only getters follow, so the outer class has no method that
 * changes it afterwards. The nested ChoicesVO keeps each choice's text and right-answer flag, plus
 * a selection flag that is the only value here with a setter.
 */
package com.easefun.polyvsdk;

import java.util.List;

/**
 * An in-video question.
 *
 * @see com.easefun.polyvsdk.vo.PolyvQuestionVO
 */
@Deprecated
public class QuestionVO {
    private String examId;
    private String userId;
    private String vid;
    private String showTime;
    /**
     * hours, minutes and seconds are stored apart from showTime; the constructor takes each as
     * given, and nothing here checks that they agree.
     */
    private int hours;
    private int minutes;
    private int seconds;
    private String question;
    /**
     * Held by reference: the constructor keeps the caller's list, and getChoicesList returns that
     * same list, so a change made through either one is seen by both.
     */
    private List<ChoicesVO> choicesList;
    private String answer;
    private boolean skip;
    private int type;
    private String mp3url;
    private int wrongTime;
    private int wrongShow;
    private int status;
    private long createdTime;
    private boolean isFromDownload;
    private String wrongAnswer;
    private String illustration;

    /**
     * Takes twenty arguments in field order. Several neighbours share a type (String, int,
     * boolean), so swapped arguments still compile. No value is checked or defaulted, so null
     * strings or a null list are kept as null.
     */
    public QuestionVO(String examId, String userId, String vid, String showTime, int hours, int minutes, int seconds, String question, List<ChoicesVO> choicesList, String answer, boolean skip, int type, String mp3url, int wrongTime, int wrongShow, int status, long createdTime, boolean isFromDownload, String wrongAnswer, String illustration) {
        this.examId = examId;
        this.userId = userId;
        this.vid = vid;
        this.showTime = showTime;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;
        this.question = question;
        this.choicesList = choicesList;
        this.answer = answer;
        this.skip = skip;
        this.type = type;
        this.mp3url = mp3url;
        this.wrongTime = wrongTime;
        this.wrongShow = wrongShow;
        this.status = status;
        this.createdTime = createdTime;
        this.isFromDownload = isFromDownload;
        this.wrongAnswer = wrongAnswer;
        this.illustration = illustration;
    }

    public String getExamId() {
        return examId;
    }

    public String getUserId() {
        return userId;
    }

    public String getVid() {
        return vid;
    }

    public String getShowTime() {
        return showTime;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getSeconds() {
        return seconds;
    }

    public String getQuestion() {
        return question;
    }

    /**
     * Returns the stored list itself, which may be null. Calling setSelected on a choice from it
     * changes the selection state this question holds.
     */
    public List<ChoicesVO> getChoicesList() {
        return choicesList;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isSkip() {
        return skip;
    }

    public int getType() {
        return type;
    }

    public String getMp3url() {
        return mp3url;
    }

    public int getWrongTime() {
        return wrongTime;
    }

    public int getWrongShow() {
        return wrongShow;
    }

    public int getStatus() {
        return status;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public boolean isFromDownload() {
        return isFromDownload;
    }

    public String getWrongAnswer() {
        return wrongAnswer;
    }

    public String getIllustration() {
        return illustration;
    }

    /**
     * One answer choice; rightAnswer is 1 for a right answer, else 0.
     */
    public static class ChoicesVO {
        private String answer;
        private int rightAnswer;
        /**
         * isSelected is not a constructor parameter, so each new choice starts unselected (false)
         * until setSelected is called.
         */
        private boolean isSelected;

        public ChoicesVO(String answer, int rightAnswer) {
            this.answer = answer;
            this.rightAnswer = rightAnswer;
        }

        public String getAnswer() {
            return answer;
        }

        public int getRightAnswer() {
            return rightAnswer;
        }

        public boolean isSelected() {
            return isSelected;
        }

        /**
         * This is the only setter in the file, so a choice's selection is the one value that can
         * change after construction.
         */
        public void setSelected(boolean selected) {
            isSelected = selected;
        }
    }
}
