/*
 * Models one in-video question: its text, its choice options, its answer data, the playback moment
 * at which it appears, and the behaviour after a wrong answer. formatJSONObject turns a JSON array
 * into a list of these, parsing each item's "choices" string as a nested JSON array. The shorter
 * constructors all feed the full one with defaults. The choices are held twice: choicesList as
 * given, and choicesList2 as PolyvQuestionChoicesVO objects built once in the constructor. Because
 * these are separate objects, clearChoicesSelected resets both lists. copyToQuestion maps a
 * question back into a QuestionVO.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.QuestionVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问VO类
 */
public class PolyvQuestionVO {

    /**
     * 普通提问
     */
    public static final int TYPE_QUESTION = 0;
    /**
     * 试听提问
     */
    public static final int TYPE_AUDITION = 1;
    /**
     * 填空提问
     */
    public static final int TYPE_FILL_BLANK = 2;

    /**
     * Default for showTime when no time is given. setShowTime replaces it with text in the same
     * hh:mm:ss layout.
     */
    private static final String SHOW_TIME_DEFAULT = "00:00:00";

    private final String examId;//试题id
    private String userId;//用户id
    private String vid;//视频id
    private String showTime = SHOW_TIME_DEFAULT;//出现的时间
    /**
     * hours, minutes and seconds are kept alongside showTime. The full constructor takes all four
     * without checking that they agree; only setShowTime derives all of them from a single value.
     */
    private int hours = 0; //小时数
    private int minutes = 0; //分钟数
    private int seconds = 0; //秒数


    private final String question;//问题
    private final List<QuestionVO.ChoicesVO> choicesList;//选项集合
    private List<PolyvQuestionChoicesVO> choicesList2;//选项集合
    private final String answer;//回答
    private final boolean skip;//是否可跳过
    private final int type;//type：普通提问(0)，试听提问(1)，填空提问(2)
    private final String mp3url;//音频地址
    /**
     * Stored in seconds. formatJSONObject defaults it to -1 when the key is absent.
     */
    private final int wrongTime;//错误跳转时间点
    private final int wrongShow;//错误提示语类型
    private final int status;//题目的状态
    private final long createdTime;//创建时间
    private final boolean isFromDownload;//视频是否下载来的
    private final String wrongAnswer;//错误答案
    private final String illustration;// 题目解析

    /**
     * Builds a question from PolyvQuestionChoicesVO options. They are converted to
     * QuestionVO.ChoicesVO by copyToChoicesVO, and the full constructor then rebuilds choicesList2
     * from them. userId, vid and mp3url become "", the time is zero, wrongShow is 1, status is 0
     * and createdTime is the current time.
     */
    public PolyvQuestionVO(String examId, String question, List<PolyvQuestionChoicesVO> choicesList, String answer, boolean skip,
                           int type, int wrongTime, String wrongAnswer, String illustration) {
        this(examId, "", "", SHOW_TIME_DEFAULT, 0, 0, 0,
                question, PolyvQuestionChoicesVO.copyToChoicesVO(choicesList), answer, skip,
                type, "", wrongTime, 1, 0,
                System.currentTimeMillis(), false, wrongAnswer, illustration);
    }

    public PolyvQuestionVO(String examId, String userId, String vid, String showTime, int hours, int minutes, int seconds,
                           String question, List<QuestionVO.ChoicesVO> choicesList, String answer, boolean skip,
                           int type, String mp3url, int wrongTime, int wrongShow, int status,
                           long createdTime, boolean isFromDownload) {
        // Same as the full constructor, with wrongAnswer and illustration set to "".
        this(examId, userId, vid, showTime, hours, minutes, seconds,
                question, choicesList, answer, skip, type, mp3url, wrongTime, wrongShow,
                status, createdTime, isFromDownload, "", "");
    }

    public PolyvQuestionVO(String examId, String userId, String vid, String showTime, int hours, int minutes, int seconds,
                           String question, List<QuestionVO.ChoicesVO> choicesList, String answer, boolean skip,
                           int type, String mp3url, int wrongTime, int wrongShow, int status,
                           long createdTime, boolean isFromDownload, String wrongAnswer, String illustration) {
        this.examId = examId;
        this.userId = userId;
        this.vid = vid;
        this.showTime = showTime;
        this.hours = hours;
        this.minutes = minutes;
        this.seconds = seconds;

        this.question = question;
        this.choicesList = choicesList;
        // choicesList2 is derived here as new objects. A null choicesList gives an empty
        // choicesList2, never null.
        this.choicesList2 = toPolyvQuestionChoicesVOList(choicesList);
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

    /**
     * 获取问题id
     *
     * @return
     */
    public String getExamId() {
        return examId;
    }

    /**
     * 获取用户id
     *
     * @return
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 设置用户id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * 获取视频id
     *
     * @return
     */
    public String getVid() {
        return vid;
    }

    /**
     * 设置视频id
     */
    public void setVid(String vid) {
        this.vid = vid;
    }

    /**
     * 设置出现的时间
     *
     * @param totalSeconds 出现的时间(总秒数)
     */
    public void setShowTime(int totalSeconds) {
        // Example: 3725 gives sec = 3725 % 60 = 5, min = 3725 / 60 % 60 = 62 % 60 = 2 and hour =
        // 3725 / 3600 = 1, so showTime becomes "01:02:05". Hours are not capped, so 90000 gives
        // "25:00:00".
        int sec = totalSeconds % 60;
        int min = totalSeconds / 60 % 60;
        int hour = totalSeconds / 3600;

        showTime = String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, min, sec);

        this.hours = hour;
        this.minutes = min;
        this.seconds = sec;
    }

    /**
     * 获取出现的时间
     *
     * @return
     */
    public String getShowTime() {
        return showTime;
    }


    /**
     * 获取出现的时间(总秒数)
     *
     * @return
     */
    public int getShowTimeTotalSeconds() {
        // Computed from the stored hours, minutes and seconds, not by parsing showTime. The result
        // can differ from showTime when a constructor was given values that do not match.
        return PolyvSDKUtil.formatToSecond(getHours(), getMinutes(), getSeconds());
    }

    /**
     * 获取出现的时间(总毫秒数)
     *
     * @return
     */
    public int getShowTimeTotalMilliseconds() {
        return PolyvSDKUtil.formatToMillisecond(getHours(), getMinutes(), getSeconds());
    }

    /**
     * 获取小时数
     *
     * @return
     */
    public int getHours() {
        return hours;
    }

    /**
     * 获取分钟数
     *
     * @return
     */
    public int getMinutes() {
        return minutes;
    }

    /**
     * 获取秒数
     *
     * @return
     */
    public int getSeconds() {
        return seconds;
    }

    /**
     * 获取问题
     *
     * @return
     */
    public String getQuestion() {
        return question;
    }

    /**
     * 获取选项集合
     *
     * @return
     */
    public List<QuestionVO.ChoicesVO> getChoicesList() {
        return choicesList;
    }

    /**
     * 获取选项集合
     *
     * @return
     */
    public List<PolyvQuestionChoicesVO> getChoicesList2() {
        return choicesList2;
    }

    /**
     * 是否多选
     *
     * @return 一个正确答案也是单选
     */
    public boolean isMultiSelected() {
        // Counts the options in choicesList2 whose isRightAnswer is true. Example: A (right), B, C
        // (right) gives a count of 2, so the result is true; a single right option gives false.
        List<PolyvQuestionChoicesVO> choicesList2 = getChoicesList2();
        if (choicesList == null || choicesList.isEmpty()) {
            return false;
        }

        int count = 0;
        for (PolyvQuestionChoicesVO choicesVO : choicesList2) {
            if (choicesVO.isRightAnswer()) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * 清空被选中的选项
     */
    public void clearChoicesSelected() {
        // Both lists must be reset because their options are separate objects. Clearing only one
        // list would leave the other still showing the old selections.
        List<QuestionVO.ChoicesVO> list = getChoicesList();
        if (list != null && !list.isEmpty()) {
            for (QuestionVO.ChoicesVO choicesVO : list) {
                choicesVO.setSelected(false);
            }
        }

        List<PolyvQuestionChoicesVO> list2 = getChoicesList2();
        if (list2 != null && !list2.isEmpty()) {
            for (PolyvQuestionChoicesVO choicesVO : list2) {
                choicesVO.setSelected(false);
            }
        }
    }

    /**
     * 正确答案格式化展示
     *
     * @return [A,B,C]
     */
    public String formatRightChoices() {
        // Joins the answer text of each right option. Example: options "A", "B", "C" with A and C
        // right give "[A,C]". No right option gives "[]", and a null or empty list gives "" with
        // no brackets.
        boolean isFirstRight = true;
        StringBuilder answer = new StringBuilder();
        List<PolyvQuestionChoicesVO> list = getChoicesList2();
        if (list != null && !list.isEmpty()) {
            answer.append("[");
            for (PolyvQuestionChoicesVO item : list) {
                if (item.isRightAnswer()) {
                    if (isFirstRight) {
                        isFirstRight = false;
                    } else {
                        answer.append(",");
                    }
                    answer.append(item.getAnswer());
                }
            }
            answer.append("]");
        }
        return answer.toString();
    }

    /**
     * 获取回答
     *
     * @return
     */
    public String getAnswer() {
        return answer;
    }

    /**
     * 是否可跳过
     *
     * @return
     */
    public boolean isSkip() {
        return skip;
    }

    /**
     * 获取type：普通提问(0)，试听提问(1)，填空提问(2)
     *
     * @return
     */
    public int getType() {
        return type;
    }

    /**
     * 获取音频地址
     *
     * @return
     */
    public String getMp3url() {
        return mp3url;
    }

    /**
     * 获取错误跳转时间点(原始秒)
     *
     * @return
     */
    public int getWrongTime() {
        return wrongTime;
    }

    /**
     * 获取错误跳转时间点(毫秒)
     *
     * @return
     */
    public int getWrongTimeTotalMilliseconds() {
        // Multiplies in int arithmetic. For example, 90 gives 90000, and the -1 default gives
        // -1000.
        return wrongTime * 1000;
    }

    /**
     * 获取错误提示语类型
     *
     * @return
     */
    public int getWrongShow() {
        return wrongShow;
    }

    /**
     * 获取问题的状态
     *
     * @return
     */
    public int getStatus() {
        return status;
    }

    /**
     * 获取创建时间
     *
     * @return
     */
    public long getCreatedTime() {
        return createdTime;
    }

    /**
     * 视频是否下载来的
     *
     * @return
     */
    public boolean isFromDownload() {
        return isFromDownload;
    }

    /**
     * 获取错误答案
     *
     * @return
     */
    public String getWrongAnswer() {
        return wrongAnswer;
    }

    /**
     * 获取解析
     *
     * @return
     */
    public String getIllustration() {
        return illustration;
    }

    public boolean illustrationIsEmpty() {
        // Treats null, "" and the literal text "null" all as "no illustration".
        return TextUtils.isEmpty(getIllustration()) || "null".equals(getIllustration());
    }

    /**
     * 问题选项转PolyvQuestionChoicesVO
     *
     * @param list
     * @return
     */
    private List<PolyvQuestionChoicesVO> toPolyvQuestionChoicesVOList(List<QuestionVO.ChoicesVO> list) {
        // Each ChoicesVO becomes a new PolyvQuestionChoicesVO carrying its answer, its
        // right-answer value and its current selection. The input order is kept.
        List<PolyvQuestionChoicesVO> choicesList = new ArrayList<>();
        if (list != null) {
            for (QuestionVO.ChoicesVO item : list) {
                PolyvQuestionChoicesVO choice = new PolyvQuestionChoicesVO(item.getAnswer(), item.getRightAnswer());
                choice.setSelected(item.isSelected());
                choicesList.add(choice);
            }
        }
        return choicesList;
    }

    @Override
    public String toString() {
        StringBuilder choicesInfo = new StringBuilder();
        // Each option's toString is appended with no separator between options.
        if (choicesList2 != null && !choicesList2.isEmpty()) {
            for (PolyvQuestionChoicesVO choices : choicesList2) {
                choicesInfo.append(choices.toString());
            }
        }

        return "PolyvQuestionVO{" +
                "examId='" + examId + '\'' +
                ", userId='" + userId + '\'' +
                ", vid='" + vid + '\'' +
                ", showTime='" + showTime + '\'' +
                ", hours=" + hours +
                ", minutes=" + minutes +
                ", seconds=" + seconds +
                ", question='" + question + '\'' +
                ", choicesList2=" + choicesInfo.toString() +
                ", answer='" + answer + '\'' +
                ", skip=" + skip +
                ", type=" + type +
                ", mp3url='" + mp3url + '\'' +
                ", wrongTime=" + wrongTime +
                ", wrongShow=" + wrongShow +
                ", status=" + status +
                ", createdTime=" + createdTime +
                ", isFromDownload=" + isFromDownload +
                ", wrongAnswer='" + wrongAnswer + '\'' +
                ", illustration='" + illustration + '\'' +
                '}';
    }

    /**
     * 格式化问题信息
     *
     * @param bodyString 待格式化的信息
     * @return
     * @throws JSONException
     */
    @Deprecated
    @NonNull
    public static List<PolyvQuestionVO> formatQuestion(@NonNull String bodyString, boolean isFromDownload) throws JSONException {
        // Throws JSONException when bodyString is not JSON array text. Otherwise it hands the
        // parsed array to formatJSONObject.
        JSONArray array = new JSONArray(bodyString);
        return formatJSONObject(array, isFromDownload);
    }

    /**
     * 格式化问题信息
     *
     * @param jsonArray
     * @return
     */
    @NonNull
    public static List<PolyvQuestionVO> formatJSONObject(@NonNull JSONArray jsonArray, boolean isFromDownload) {
        List<PolyvQuestionVO> questionVOList = new ArrayList<>();

        // A null or empty array gives an empty list, never null.
        if (jsonArray == null)
            return questionVOList;

        int length = jsonArray.length();
        if (length == 0)
            return questionVOList;


        for (int i = 0; i < length; i++) {
            JSONObject jo = jsonArray.optJSONObject(i);
            // Every key is read with a default, so a missing key gives "", 0 or the defaults below
            // instead of an error. The user id is read from "userid" and the video id from
            // "videoPoolId".
            String examId = jo.optString("examId", "");//问题id
            String userId = jo.optString("userid", "");//用户id
            String vid = jo.optString("videoPoolId", "");//视频id
            // Defaults to "" here, not SHOW_TIME_DEFAULT, and is stored exactly as read. hours,
            // minutes and seconds are read independently of it.
            String showTime = jo.optString("showTime", "");//出现的时间
            int hours = jo.optInt("hours", 0); //小时数
            int minutes = jo.optInt("minutes", 0); //分钟数
            int seconds = jo.optInt("seconds", 0); //秒数

            String question = jo.optString("question", "");//问题
            List<QuestionVO.ChoicesVO> choicesList = null;
            // "choices" is read as text and then parsed as a JSON array. A value that is already
            // an array also works, because optString returns its JSON text. If parsing fails, the
            // stack trace is printed and the question continues with an empty choice list.
            String choicesStr = jo.optString("choices", "");
            if (!TextUtils.isEmpty(choicesStr)) {
                JSONArray jsonArray2 = null;
                try {
                    jsonArray2 = new JSONArray(choicesStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (jsonArray2 != null) {
                    int length2 = jsonArray2.length();
                    if (length2 != 0) {
                        choicesList = new ArrayList<>();
                        for (int j = 0; j < length2; j++) {
                            JSONObject jo2 = jsonArray2.optJSONObject(j);
                            String choicesAnswer = jo2.optString("answer", "");//选项回答
                            // The right-answer flag is read as an int, and 0 when absent.
                            int choicesRightAnswer = jo2.optInt("right_answer", 0);//选项是否是正确答案
                            choicesList.add(new QuestionVO.ChoicesVO(choicesAnswer, choicesRightAnswer));
                        }
                    }
                }
            }
            // Guarantees a non-null choice list when "choices" is missing, empty, unparsable or an
            // empty array.
            if (choicesList == null)
                choicesList = new ArrayList<>();

            String answer = jo.optString("answer", "");//回答
            String wrongAnswer = jo.optString("wrongAnswer", "");//错误回答
            String illustration = jo.optString("illustration", "");// 题目解析
            // Defaults to true, so a question without the key can be skipped.
            boolean skip = jo.optBoolean("skip", true);//是否可跳过
            int type = jo.optInt("type", 0);//type：普通提问(0)，试听提问(1)，填空提问(2)
            String mp3Url = jo.optString("mp3url", "");//音频地址
            int wrongTime = jo.optInt("wrongTime", -1);//错误跳转时间点
            int wrongShow = jo.optInt("wrongShow", 0);//错误提示语类型
            int status = jo.optInt("status", 0);//题目的状态
            long createdTime = jo.optLong("createdTime", 0L);//创建时间

            PolyvQuestionVO questionVO = new PolyvQuestionVO(examId, userId, vid, showTime, hours, minutes, seconds,
                    question, choicesList, answer, skip, type, mp3Url, wrongTime, wrongShow,
                    status, createdTime, isFromDownload, wrongAnswer, illustration);
            questionVOList.add(questionVO);
        }
        return questionVOList;
    }

    @NonNull
    public static QuestionVO copyToQuestion(PolyvQuestionVO questionVO) {
        // Passes the fields in the full constructor's order. The choices come from getChoicesList,
        // so the PolyvQuestionChoicesVO objects in choicesList2 play no part here.
        return new QuestionVO(questionVO.getExamId(), questionVO.getUserId(), questionVO.getVid(), questionVO.getShowTime(), questionVO.getHours(),
                questionVO.getMinutes(), questionVO.getSeconds(), questionVO.getQuestion(), questionVO.getChoicesList(), questionVO.getAnswer(),
                questionVO.isSkip(), questionVO.getType(), questionVO.getMp3url(), questionVO.getWrongTime(), questionVO.getWrongShow(),
                questionVO.getStatus(), questionVO.getCreatedTime(), questionVO.isFromDownload(), questionVO.getWrongAnswer(), questionVO.getIllustration());
    }
}
