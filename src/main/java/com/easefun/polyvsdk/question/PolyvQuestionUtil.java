/*
 * Package-private helpers that keep a caller-owned PolyvQuestionVO list ordered by show time,
 * fetch questions with retries and post answer statistics. The list methods change the given list
 * in place: addQuestion and refreshQuestionsAtTime re-sort it afterwards, and replaceQuestions
 * does not. fetchQuestions blocks on the request, while postAnswerStatistics returns at once and
 * sends the data on its own thread.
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

/**
 * 处理提问数据相关的工具类，用于提问逻辑中
 */
class PolyvQuestionUtil {

    private static final String LOG_TAG = "PolyvQuestionInnerUtil";

    /**
     * 向源数组中添加一个数据
     *
     * @param sourceArr 源数组
     * @param dataVo    被添加的数据
     */
    static void addQuestion(@NonNull List<PolyvQuestionVO> sourceArr, @NonNull PolyvQuestionVO dataVo) {
        sourceArr.add(dataVo);
        sortByShowTime(sourceArr);
    }

    /**
     * The list is not re-sorted, so it keeps whatever order newArr had.
     */
    static void replaceQuestions(@NonNull List<PolyvQuestionVO> sourceArr, @NonNull List<PolyvQuestionVO> newArr) {
        sourceArr.clear();
        sourceArr.addAll(newArr);
    }

    /**
     * 用新数据替换源数组中某个出现时间的数据
     *
     * @param showTime 出现时间：秒
     * @param sourceArr 源数组
     * @param newArr 新数据
     */
    static void refreshQuestionsAtTime(int showTime, @NonNull List<PolyvQuestionVO> sourceArr,
                                       @Nullable List<PolyvQuestionVO> newArr) {
        //根据出现时间找出对应原数组中的数据
        List<PolyvQuestionVO> needRemoveList = new ArrayList<>();
        // Entries are matched on total seconds, and every entry at that time is removed, even when
        // newArr is null or empty. Example: times [10, 30, 30, 60] refreshed at 30 with one new
        // question become [10, 30, 60].
        for (PolyvQuestionVO dataVo : sourceArr) {
            if (dataVo.getShowTimeTotalSeconds() == showTime) {
                needRemoveList.add(dataVo);
            }
        }
        sourceArr.removeAll(needRemoveList);

        if (newArr == null || newArr.isEmpty()) {
            return;
        }

        // Each new entry is stamped with showTime, so it sorts into the slot of the entries it
        // replaced.
        for (PolyvQuestionVO dataVo : newArr) {
            dataVo.setShowTime(showTime);
        }
        sourceArr.addAll(newArr);
        sortByShowTime(sourceArr);
    }

    /**
     * 将提问数据按照出现时间升序排列
     *
     * @param dataList
     */
    private static void sortByShowTime(@NonNull List<PolyvQuestionVO> dataList) {
        // Collections.sort is stable, so questions that share a show time keep their relative
        // order, and a question appended by addQuestion stays after older ones at the same time.
        Collections.sort(dataList, new Comparator<PolyvQuestionVO>() {
            private int compareShowTime(PolyvQuestionVO lhs, PolyvQuestionVO rhs) {
                int lhsTime = lhs.getShowTimeTotalSeconds();
                int rhsTime = rhs.getShowTimeTotalSeconds();
                // Comparing with < and > instead of subtracting means extreme values cannot
                // overflow the sign of the result.
                if (lhsTime < rhsTime) {
                    return -1;
                }
                if (lhsTime > rhsTime) {
                    return 1;
                }
                return 0;
            }

            @Override
            public int compare(PolyvQuestionVO lhs, PolyvQuestionVO rhs) {
                return compareShowTime(lhs, rhs);
            }
        });
    }

    @NonNull
    static PolyvNetQuestionRequestResult fetchQuestions(@Nullable Context context, @NonNull String vid,
                                                               @NonNull ArrayList<String> log, @NonNull ArrayList<String> err) {
        // The temporary lists are cleared before each attempt, so the caller's log and err lists
        // receive only the final attempt's entries.
        ArrayList<String> tempLog = new ArrayList<>(), tempErr = new ArrayList<>();
        PolyvNetQuestionRequestResult result = new PolyvNetQuestionRequestResult(PolyvNetRequestResult.SERVER_ERROR, null);
        //最多请求3次，成功即返回
        for (int i = 0; i < 3; i++) {
            tempLog.clear();
            tempErr.clear();
            result = PolyvNetQuestionRequest.getQuestion(context, vid, tempLog, tempErr);
            if(result.getResultType() == PolyvNetRequestResult.SUCCESS){
                log.addAll(tempLog);
                err.addAll(tempErr);
                return result;
            }
        }
        log.addAll(tempLog);
        err.addAll(tempErr);
        return result;
    }

    /**
     * 发送提问统计信息
     *
     * @param context
     * @param dataVo
     * @param vid
     * @param isCorrect
     */
    static void postAnswerStatistics(final Context context, PolyvQuestionVO dataVo, String vid, boolean isCorrect) {
        // The statistics payload is built on the caller's thread, and isCorrect is sent as 1 or 0.
        final PolyvQuestionStatisticsVO statisticsVO = new PolyvQuestionStatisticsVO(vid, dataVo.getExamId(), dataVo.getUserId(),
                dataVo.getQuestion(), dataVo.getVid(), isCorrect ? 1 : 0, dataVo.formatRightChoices());
        final String params = statisticsVO.toHttpParams();
        // The caller gets no result from this thread; the outcome appears only in the log output.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> log = new ArrayList<>();
                ArrayList<String> err = new ArrayList<>();
                PolyvNetUrlVO urlVO = PolyvNetHelper.createQuestionPostStatistics();
                PolyvNetRequestResult result = PolyvNetWorker.postUrl2String(context, urlVO, params, log, err);
                // Success needs both a SUCCESS result and a body of exactly "true". Otherwise the
                // params, the body and the collected log and error lines are logged as an error.
                if (result.getResultType() == PolyvNetRequestResult.SUCCESS && "true".equals(result.getBody())) {
                    PolyvCommonLog.d(LOG_TAG, "response=" + result.getBody() + " 发送答题统计成功");
                } else {
                    PolyvCommonLog.e(LOG_TAG, "param=" + params + " response=" + result.getBody() + " 发送答题统计失败");
                    PolyvCommonLog.printError(LOG_TAG, log, err);
                }
            }
        }).start();
    }
}
