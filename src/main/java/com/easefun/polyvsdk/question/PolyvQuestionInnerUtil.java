/*
 * Keeps a question list ordered by show time in seconds and exchanges question data with the
 * server. The list helpers change the caller's list in place. Inserting a question and replacing
 * by time point both end with a sort on getShowTimeTotalSeconds, while a full replace keeps the
 * new list's own order. requestQuestion retries the fetch and copies only the last attempt's
 * diagnostics into the caller's lists. postAnswerStatistics sends one answer result on a
 * background thread and reports nothing back.
 */
package com.easefun.polyvsdk.question;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequest;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.vo.PolyvQuestionStatisticsVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PolyvQuestionInnerUtil {

    private static final String TAG = "PolyvQuestionInnerUtil";

    /**
     * 向已有的题目集合中插入一个新题目，插入后会自动按时间排序
     *
     * @param srcQuestionList 原题目集合
     * @param addQuestion     插入的新题目
     */
    static void insertQuestions(@NonNull List<PolyvQuestionVO> srcQuestionList, @NonNull PolyvQuestionVO addQuestion) {
        srcQuestionList.add(addQuestion);
        // Collections.sort is stable, so the added question ends up after any existing questions
        // with the same show time.
        sortQuestion(srcQuestionList);
    }

    /**
     * 替换已有的题目集合，会用新的集合代替原集合
     *
     * @param srcQuestionList     原题目集合
     * @param replaceQuestionList 要替换的新题目集合
     */
    static void replaceQuestions(@NonNull List<PolyvQuestionVO> srcQuestionList, @NonNull List<PolyvQuestionVO> replaceQuestionList) {
        // Clearing and then copying keeps the caller's list as the same object; no sort follows,
        // so the result keeps the order of replaceQuestionList.
        srcQuestionList.clear();
        srcQuestionList.addAll(replaceQuestionList);
    }

    /**
     * 根据时间点替换已有的题目，会根据时间点找出原集合中的这一时间点的所有题目，删除后插入传入的新题目，
     * 再按时间排序
     *
     * @param showTime            要替换的题目的时间点
     * @param srcQuestionList     原题目集合
     * @param replaceQuestionList 要替换的新题目集合
     */
    static void replaceQuestionsByShowTime(int showTime, @NonNull List<PolyvQuestionVO> srcQuestionList, @Nullable List<PolyvQuestionVO> replaceQuestionList) {
        // Matches are collected first and removed afterwards, because removing from
        // srcQuestionList inside the for-each loop would throw ConcurrentModificationException.
        List<PolyvQuestionVO> deleteQuestionVOList = new ArrayList<>();
        for (PolyvQuestionVO srcQuestionVO : srcQuestionList) {
            if (srcQuestionVO.getShowTimeTotalSeconds() == showTime) {
                deleteQuestionVOList.add(srcQuestionVO);
            }
        }
        srcQuestionList.removeAll(deleteQuestionVOList);

        // With null or empty input the call only deletes; removal keeps the remaining order, so no
        // sort is needed.
        if (replaceQuestionList == null || replaceQuestionList.isEmpty()) {
            return;
        }
        // 新题目统一使用传入的时间点
        for (PolyvQuestionVO replaceQuestionVO : replaceQuestionList) {
            // This changes the passed question objects themselves, which then become elements of
            // srcQuestionList.
            replaceQuestionVO.setShowTime(showTime);
        }
        srcQuestionList.addAll(replaceQuestionList);
        // Example: show times [10, 30, 30, 50], showTime 30 and two new questions; both old 30s
        // are removed, the new pair is appended, and the sort gives [10, 30, 30, 50] with the new
        // pair in its given order.
        sortQuestion(srcQuestionList);
    }

    private static void sortQuestion(@NonNull List<PolyvQuestionVO> questionList) {
        // 排序，按展示的时间从小到大排
        Collections.sort(questionList, new Comparator<PolyvQuestionVO>() {
            @Override
            public int compare(PolyvQuestionVO lhs, PolyvQuestionVO rhs) {
                int lhsShowTime = lhs.getShowTimeTotalSeconds();
                int rhsShowTime = rhs.getShowTimeTotalSeconds();
                // Explicit comparisons avoid the int overflow that subtracting far-apart times
                // could cause; equal times return 0, so the stable sort keeps their existing
                // order.
                if (lhsShowTime < rhsShowTime) {
                    return -1;
                } else if (lhsShowTime > rhsShowTime) {
                    return 1;
                }
                return 0;
            }
        });
    }

    /**
     * 获取题目，最多尝试3次
     *
     * @param exceptionList 异常记录集合
     * @param logList       错误记录集合
     * @return 请求结果
     */
    @NonNull
    static PolyvNetQuestionRequestResult requestQuestion(@Nullable Context context, @NonNull String videoId, @NonNull ArrayList<String> exceptionList, @NonNull ArrayList<String> logList) {
        // The per-attempt lists are cleared on every pass, so the caller only receives diagnostics
        // from the final attempt; earlier failures are dropped.
        ArrayList<String> mExceptionList = new ArrayList<>();
        ArrayList<String> mLogList = new ArrayList<>();
        PolyvNetQuestionRequestResult requestResult = new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        // 最多尝试3次
        for (int i = 0; i < 3; i++) {
            mExceptionList.clear();
            mLogList.clear();
            // Retries follow at once with no delay; for example, failure, failure, success returns
            // on the third call.
            requestResult = PolyvNetQuestionRequest.getQuestion(context, videoId, mExceptionList, mLogList);
            if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                exceptionList.addAll(mExceptionList);
                logList.addAll(mLogList);
                return requestResult;
            }
        }
        // All three attempts failed, so the caller gets the third failure's result; the caller's
        // lists are appended to, not cleared.
        exceptionList.addAll(mExceptionList);
        logList.addAll(mLogList);
        return requestResult;
    }

    /**
     * 发送答题统计
     *
     * @param questionVO     题目
     * @param playId         播放id
     * @param answerCorrect  答题是否正确
     */
    static void postAnswerStatistics(Context context, PolyvQuestionVO questionVO, String playId, boolean answerCorrect) {
        // The body is built on the calling thread, so questionVO is read before the method
        // returns; a correct answer is sent as 1 and a wrong one as 0.
        final String requestBody = new PolyvQuestionStatisticsVO(playId, questionVO.getExamId(), questionVO.getUserId(), questionVO.getQuestion(),
                questionVO.getVid(), answerCorrect ? 1 : 0, questionVO.formatRightChoices()).toHttpParams();
        // Each call starts a new thread and returns at once; the outcome only reaches the log.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> exceptionList = new ArrayList<>();
                ArrayList<String> logList = new ArrayList<>();
                PolyvNetUrlVO netUrlVO = PolyvNetHelper.createQuestionPostStatistics();
                PolyvNetRequestResult requestResult = PolyvNetWorker.postUrl2String(context, netUrlVO, requestBody, exceptionList, logList);
                // The post counts as sent only when the request succeeded and the body is exactly
                // the text true; anything else is logged together with the sent parameters.
                if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS
                        && "true".equals(requestResult.getBody())) {
                    PolyvCommonLog.d(TAG, "response=" + requestResult.getBody() + " 发送答题统计成功");
                } else {
                    PolyvCommonLog.e(TAG, "param=" + requestBody + " response=" + requestResult.getBody() + " 发送答题统计失败");
                    PolyvCommonLog.printError(TAG, exceptionList, logList);
                }
            }
        }).start();
    }

}
