/*
 * Manages the interactive quiz questions of a video player. It loads a video's questions from a
 * local database or the network, drops those that already have a stored answer record, and pops up
 * the next one when playback reaches its show time. The loaders fill the synchronized
 * mQuestionList. executeQuestionOut then polls once a second on a Timer, stores the chosen
 * question's position in questionIndex and the question itself in nowAnswerQuestion, pauses the
 * player and fires the pop-up callbacks. The answer, skip and done methods work on the element at
 * questionIndex and report results through listeners posted to a main-thread Handler. doneQuestion
 * restarts polling, release stops the timer and empties the list, and destroy also drops the
 * handler and every listener.
 */
package com.easefun.polyvsdk.question;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionAnswer.QuestionAnswerDatabaseService;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.video.PolyvPlayErrorReason;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;
import com.easefun.polyvsdk.vo.PolyvQuestionChoicesVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsQuestion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 交互问答题，负责加载问题、按播放进度弹出问题以及处理回答、跳过等操作。
 * <p/>
 * 问答记录保存在本地，已回答或已跳过的问题在下次加载时会被过滤。
 */
public class PolyvQuestion {
    private static final String TAG = "PolyvQuestion";
    /**
     * Player whose position drives polling; it is paused when a question pops up, and the
     * deprecated answer paths seek and restart it directly.
     */
    @NonNull
    private final PolyvVideoView polyvVideoView;
    /**
     * May be null when the deprecated constructor is used; it is only forwarded to the request and
     * statistics helpers.
     */
    private final Context context;
    /**
     * Position in mQuestionList chosen by the last executeQuestionOut pass, which is the only
     * method that assigns it. After a removal it refers to whatever element now sits at that
     * position until the next pass.
     */
    private int questionIndex = 0;
    // 是否开启交互问答题，默认false
    private boolean isOpenQuestion = false;
    // 交互问题缓存过期时间
    private int questionOverdueMonth = 0, questionOverdueDay = 1, questionOverdueHour = 0;
    // 交互问答题记录缓存过期时间
    private int questionAnswerOverdueMonth = 0, questionAnswerOverdueDay = 7, questionAnswerOverdueHour = 0;
    /**
     * Single calls on this wrapper lock internally, but iteration must hold the list's own
     * monitor, as executeQuestionOut does.
     */
    private final List<PolyvQuestionVO> mQuestionList = Collections.synchronizedList(new ArrayList<PolyvQuestionVO>());
    // 当前已弹出等待回答的问题
    private PolyvQuestionVO nowAnswerQuestion = null;
    // 轮询问题弹出时间的定时器
    private Timer questionTimer = null;
    /**
     * Pending one-second re-check. Every pass cancels it first, so a new pass replaces the pending
     * check instead of adding another.
     */
    private TimerTask questionTimerTask = null;
    // 回调方法在主线程执行
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Passes a null context, so the network and statistics helpers receive null.
     */
    @Deprecated
    public PolyvQuestion(PolyvVideoView polyvVideoView) {
        this(polyvVideoView, null);
    }

    /**
     * Only stores references. Nothing is loaded and no polling starts until a load method and
     * executeQuestionOut are called.
     */
    public PolyvQuestion(@NonNull PolyvVideoView polyvVideoView, Context context) {
        this.polyvVideoView = polyvVideoView;
        this.context = context;
    }

    /**
     * 加载本地缓存的交互问答题
     *
     * @param videoVO 视频类，为null时不处理
     */
    public void loadLocalQuestion(PolyvVideoVO videoVO) {
        if (videoVO == null)
            return;
        if (!isOpenQuestion)
            return;
        if (!videoVO.isInteractiveVideo())
            return;
        // 读取本地问题列表及回答记录，使用回答记录过滤问题列表，然后加载问题列表。
        QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
        List<PolyvQuestionVO> questionList = questionDBService.listQuestion(videoVO.getVid());
        // Unlike loadNetQuestion, this path runs the overdue delete and reads the stored records
        // even when all three answer-expiry fields are zero.
        QuestionAnswerDatabaseService questionAnswerDBService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        // 在加载问答记录之前先删除过期的缓存
        questionAnswerDBService.deleteOverdueQuestionAnswer(questionAnswerOverdueMonth, questionAnswerOverdueDay, questionAnswerOverdueHour);
        List<PolyvQuestionAnswerVO> questionAnswerList = questionAnswerDBService.listQuestionAnswer(videoVO.getVid());
        List<PolyvQuestionVO> filterQuestionList = new ArrayList<>();
        // Keeps only the questions whose examId matches no answer record. For example, questions
        // A, B and C with a record for B leave A and C. Each question's examId must be non-null,
        // because equals is called on it.
        for (PolyvQuestionVO questionVO : questionList) {
            boolean isAnswer = false;
            for (PolyvQuestionAnswerVO questionAnswerVO : questionAnswerList) {
                if (questionVO.getExamId().equals(questionAnswerVO.getExamId())) {
                    isAnswer = true;
                    break;
                }
            }
            if (!isAnswer)
                filterQuestionList.add(questionVO);
        }
        // The filtered list is handed to the helper that refreshes mQuestionList, so no questions
        // are read from the network on this path.
        PolyvQuestionInnerUtil.replaceQuestions(mQuestionList, filterQuestionList);
    }

    /**
     * 加载交互问答题，本地没有缓存时从服务器获取
     *
     * @param playId   播放ID
     * @param videoVO  视频类，不能为null
     * @return 是否加载成功，失败表示错误回调已经回调
     */
    public boolean loadNetQuestion(@NonNull String playId, @NonNull PolyvVideoVO videoVO) {
        // Returning true here means that no error callback fired, not that any questions were
        // loaded.
        if (!isOpenQuestion)
            return true;
        if (!videoVO.isInteractiveVideo())
            return true;
        // 读取本地缓存的所有问题列表，如果没有或过期，则从服务器取新的，保存到本地后加载进集合，否则直接加载到集合
        QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
        List<PolyvQuestionVO> questionList;
        // When all three question-expiry values are zero, the cache is never read and the list
        // starts empty, which forces a network request on every load. With the defaults of 0, 1
        // and 0, stale rows are deleted and the cache is read.
        if (questionOverdueMonth > 0 || questionOverdueDay > 0 || questionOverdueHour > 0) {
            // 在加载问题之前先删除过期的缓存
            questionDBService.deleteOverdueQuestion(questionOverdueMonth, questionOverdueDay, questionOverdueHour);
            questionList = questionDBService.listQuestion(videoVO.getVid());
        } else {
            questionList = new ArrayList<>(0);
        }
        // The network is used only when the cache has nothing for this video.
        if (questionList.isEmpty()) {
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();
            // The helper fills exceptionList and logList, which are then passed on to logging and
            // to the error callbacks.
            PolyvNetQuestionRequestResult requestResult = PolyvQuestionInnerUtil.requestQuestion(context, videoVO.getVid(), exceptionList, logList);
            // A denied network reports reason 20003 without writing the lists to the common log.
            // The client and server failures log them first and report 30031 or 30032.
            if (requestResult.getResultType() == PolyvNetRequestResult.NETWORK_DENIED) {
                callOnVideoPlayErrorListener(20003, playId, videoVO.getVid(), exceptionList, logList);
                // The load ends in an error here, so the buffering indicator is hidden before
                // returning false.
                polyvVideoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            } else if (requestResult.getResultType() == PolyvNetRequestResult.CLIENT_ERROR) {
                PolyvCommonLog.e(TAG, "get question is failure " + requestResult.getResultType());
                for (String str : exceptionList) {
                    PolyvCommonLog.e(TAG, str);
                }
                for (String str : logList) {
                    PolyvCommonLog.i(TAG, str);
                }
                callOnVideoPlayErrorListener(30031, playId, videoVO.getVid(), exceptionList, logList);
                polyvVideoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            } else if (requestResult.getResultType() == PolyvNetRequestResult.SERVER_ERROR) {
                PolyvCommonLog.e(TAG, "get question is failure " + requestResult.getResultType());
                for (String str : exceptionList) {
                    PolyvCommonLog.e(TAG, str);
                }
                for (String str : logList) {
                    PolyvCommonLog.i(TAG, str);
                }
                callOnVideoPlayErrorListener(30032, playId, videoVO.getVid(), exceptionList, logList);
                polyvVideoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            }
            // Any other result type counts as success. The fetched list is cached before
            // filtering, so the stored copy still includes questions that were already answered.
            questionList = requestResult.getQuestionList();
            questionDBService.insertQuestionList(questionList);
        }
        // 读取本地缓存的问题回答记录列表，使用回答记录过滤问题列表，最后加载进集合
        QuestionAnswerDatabaseService questionAnswerDBService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        List<PolyvQuestionAnswerVO> questionAnswerList;
        // The same all-zero rule applies to answer records: all-zero expiry values ignore stored
        // records, so every question is kept.
        if (questionAnswerOverdueMonth > 0 || questionAnswerOverdueDay > 0 || questionAnswerOverdueHour > 0) {
            // 在加载问答记录之前先删除过期的缓存
            questionAnswerDBService.deleteOverdueQuestionAnswer(questionAnswerOverdueMonth, questionAnswerOverdueDay, questionAnswerOverdueHour);
            questionAnswerList = questionAnswerDBService.listQuestionAnswer(videoVO.getVid());
        } else {
            questionAnswerList = new ArrayList<>(0);
        }
        // With no records to match, the full list is used as it stands and the filter loop is
        // skipped.
        if (questionAnswerList.isEmpty()) {
            PolyvQuestionInnerUtil.replaceQuestions(mQuestionList, questionList);
        } else {
            // Same examId filter as in loadLocalQuestion.
            List<PolyvQuestionVO> filterQuestionList = new ArrayList<>();
            for (PolyvQuestionVO questionVO : questionList) {
                boolean isAnswer = false;
                for (PolyvQuestionAnswerVO questionAnswerVO : questionAnswerList) {
                    if (questionVO.getExamId().equals(questionAnswerVO.getExamId())) {
                        isAnswer = true;
                        break;
                    }
                }
                if (!isAnswer)
                    filterQuestionList.add(questionVO);
            }
            PolyvQuestionInnerUtil.replaceQuestions(mQuestionList, filterQuestionList);
        }
        return true;
    }

    // 定时器轮询
    public synchronized void executeQuestionOut() {
        // Each early return below leaves no re-check scheduled, so polling stops until something
        // calls this method again.
        if (questionTimerTask != null)
            questionTimerTask.cancel();
        // Polling runs only while at least one of the three pop-up listener fields is set; the
        // tips listener does not count.
        if (!hasOnQuestionOutListener())
            return;
        if (!isOpenQuestion)
            return;
        if (mQuestionList.isEmpty())
            return;
        // The Timer is created lazily and reused. release cancels it and nulls it, so the next
        // pass creates a new one.
        if (questionTimer == null) {
            questionTimer = new Timer();
        }

        // Whole seconds are compared, so a position of 9.4 s counts as 9. With a question at 9 s or
        // 10 s the difference is 0 or 1, and it pops up on this pass.
        int currSeconds = polyvVideoView.getCurrentPosition() / 1000;
        // tempIndex defaults to 0. When every show second is before the current second, index 0 is
        // chosen, fails the pop-up test below, and polling simply continues each second.
        int minDiff = Integer.MAX_VALUE, tempIndex = 0;
        // The list's monitor is held while the loop iterates, as the synchronized-list contract
        // requires.
        synchronized (mQuestionList) {
            for (PolyvQuestionVO questionVO : mQuestionList) {
                int seconds = questionVO.getShowTimeTotalSeconds();
                // Picks the nearest question at or after the current second, and the strict
                // comparison keeps the earliest in list order on ties. For example, at 30 s with
                // questions at 25, 31 and 40 s, the 25 s one is skipped and the 31 s one wins with
                // a difference of 1.
                if (currSeconds <= seconds && seconds - currSeconds < minDiff) {
                    minDiff = seconds - currSeconds;
                    // indexOf locates the question again by equality and returns the first match.
                    tempIndex = mQuestionList.indexOf(questionVO);
                }
            }
        }
        questionIndex = tempIndex;
        // Both values are whole seconds, so the pop-up test passes when the show second is the
        // current one or one ahead. A difference of more than 1 leads to another poll one second
        // later.
        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        int seconds = questionVO.getShowTimeTotalSeconds();
        // 距离问题显示时间不超过一秒时立刻弹出题目
        if (seconds >= currSeconds && seconds - currSeconds <= 1) {
            // 拿到需要回答的问题后需要立刻暂停播放
            nowAnswerQuestion = questionVO;
            polyvVideoView.pause(true);
            // The selection state is reset before the question reaches listeners. This matters
            // when doneQuestion keeps a question that has a wrong-answer jump time and it pops up
            // again.
            questionVO.clearChoicesSelected();
            // No re-check is scheduled after a pop-up. Polling resumes only when doneQuestion,
            // insertQuestion or changeQuestion calls this method again.
            callOnQuestionListenerPopUp(questionVO);
        } else {
            // 一秒后再次检查
            questionTimerTask = new TimerTask() {
                @Override
                public void run() {
                    PolyvQuestion.this.executeQuestionOut();
                }
            };
            // This is a one-shot delay of 1000 ms, and the task calls back into this synchronized
            // method on the timer's thread.
            questionTimer.schedule(questionTimerTask, 1000);
        }
    }

    /**
     * Grades a multiple-choice answer for the question at questionIndex. The right positions are
     * the choices whose rightAnswer flag is 1, and indexList must have the same size and contain
     * each of them. For example, flags 0,1,0,1 give positions 1 and 3: the input 3,1 passes, 1,1
     * fails because 3 is missing, and 1,3,0 fails on size.
     */
    public void answerQuestion2(@NonNull List<Integer> indexList) {
        if (mQuestionList.isEmpty())
            return;
        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        // For an audition question this call records the question, removes it and resumes playback
        // itself, then stops grading. That happens even when indexList is empty, because the check
        // comes first.
        if (isTypeAudition(questionVO))
            return;
        // 答案选项不能为空，即必须有选中的选项，否则返回
        if (indexList.isEmpty())
            return;

        List<PolyvQuestionChoicesVO> choicesList = questionVO.getChoicesList2();
        List<Integer> rightAnswer = new ArrayList<>();
        int i = 0;
        for (PolyvQuestionChoicesVO choicesVO : choicesList) {
            if (choicesVO.getRightAnswer() == 1)
                rightAnswer.add(i);
            i++;
        }

        boolean isAnswerRight = true;
        if (rightAnswer.size() == indexList.size()) {
            for (int rightAnswerIndex : rightAnswer) {
                boolean isRight = false;
                for (int index : indexList) {
                    if (index == rightAnswerIndex) {
                        isRight = true;
                        break;
                    }
                }
                if (!isRight) {
                    isAnswerRight = false;
                    break;
                }
            }
        } else {
            isAnswerRight = false;
        }
        // The question is not removed here. Removal is left to doneQuestion once the listener has
        // handled the result.
        updateQuestionAnswerAndCallback(questionVO, isAnswerRight);
    }

    /**
     * Grades a fill-in-the-blank answer by comparing each entry with the choice answer at the same
     * position using exact String.equals, with no trimming or case folding. For example, expected
     * answers A and b accept A,b, reject A,B, and reject A alone on size. A question with no
     * choices can never be graded correct.
     */
    public void answerQuestion3(List<String> supplyBlankList) {
        if (mQuestionList.isEmpty())
            return;
        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        if (isTypeAudition(questionVO))
            return;
        // 填写的答案不能为空，否则返回
        if (supplyBlankList.isEmpty())
            return;

        List<PolyvQuestionChoicesVO> choicesList = questionVO.getChoicesList2();
        List<String> rightAnswers = new ArrayList<>();
        for (PolyvQuestionChoicesVO choicesVO : choicesList) {
            rightAnswers.add(choicesVO.getAnswer());
        }

        boolean isAnswerRight = true;
        if (rightAnswers.size() == supplyBlankList.size() && !rightAnswers.isEmpty()) {
            for (int i = 0; i < rightAnswers.size(); i++) {
                boolean isRight = false;
                if (rightAnswers.get(i).equals(supplyBlankList.get(i))) {
                    isRight = true;
                }
                if (!isRight) {
                    isAnswerRight = false;
                    break;
                }
            }
        } else {
            isAnswerRight = false;
        }
        updateQuestionAnswerAndCallback(questionVO, isAnswerRight);
    }

    // 题目类型是试听的
    private boolean isTypeAudition(PolyvQuestionVO questionVO) {
        // Type 1 stores answer status 2, the same as a correct answer. It then removes the element
        // at questionIndex, clears nowAnswerQuestion, seeks to the show time and resumes, and
        // returning true tells the caller to stop.
        if (questionVO.getType() == 1) {
            // 更新数据库问答记录
            QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 2);
            qadbs.insertQuestionAnswer(questionAnswerVO);

            // 删除此问题
            mQuestionList.remove(questionIndex);
            nowAnswerQuestion = null;
            // 继续播放
            polyvVideoView.seekTo(questionVO.getShowTimeTotalMilliseconds());
            polyvVideoView.start();
            return true;
        }
        return false;
    }

    /**
     * Only a correct answer writes an answer record (status 2). A wrong one writes nothing, so
     * that question is still offered the next time questions are loaded. The player is not moved
     * here: the seek value is only reported to listeners, as show-time milliseconds when the
     * answer is right, and when it is wrong as wrong-time milliseconds, or show time if
     * getWrongTime() is negative. The tip text is getAnswer() for a right answer and
     * getWrongAnswer() for a wrong one.
     */
    private void updateQuestionAnswerAndCallback(PolyvQuestionVO questionVO, boolean isAnswerRight) {
        int seek;
        String msg;
        if (isAnswerRight) {
            // 更新数据库问答记录
            QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 2);
            qadbs.insertQuestionAnswer(questionAnswerVO);
            // 设置seek位置，设置回答后提醒的信息内容
            seek = questionVO.getShowTimeTotalMilliseconds();
            msg = questionVO.getAnswer();
        } else {
            // 设置seek位置，设置回答后提醒的信息内容
            if (questionVO.getWrongTime() < 0)
                seek = questionVO.getShowTimeTotalMilliseconds();
            else
                seek = questionVO.getWrongTimeTotalMilliseconds();
            msg = questionVO.getWrongAnswer();
        }
        // 回调回答结果
        callOnQuestionListenerAnswerResult(isAnswerRight, questionVO, msg, seek);
        PolyvQuestionInnerUtil.postAnswerStatistics(context, questionVO, polyvVideoView.getPlayId(), isAnswerRight);
    }

    /**
     * Records answer status 1 and fires the skip callback, but it neither removes the question nor
     * seeks or resumes. Before that, it checks that a question has popped up and that the element
     * at questionIndex has the same examId, logging a statistics entry with reason 0 and returning
     * if either check fails.
     */
    public void skipQuestion2() {
        if (mQuestionList.isEmpty())
            return;
        if (nowAnswerQuestion == null) {
            ArrayList<String> logList = new ArrayList<>();
            logList.add("skipQuestion2 answer question is null so do not skip");
            PolyvStatisticsQuestion statisticsQuestion = new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0);
            PolyvLogFile.launcher(statisticsQuestion, null, logList);
            return;
        }
        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        // Catches the case where the list position no longer holds the question that popped up,
        // such as after an insert or replace.
        if (!questionVO.getExamId().equals(nowAnswerQuestion.getExamId())) {
            ArrayList<String> logList = new ArrayList<>();
            logList.add("skip question is " + questionVO.toString());
            logList.add("answer question is " + nowAnswerQuestion.toString());
            logList.add("skip question is not answer question");
            PolyvStatisticsQuestion statisticsQuestion = new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0);
            PolyvLogFile.launcher(statisticsQuestion, null, logList);
            return;
        }

        QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 1);
        qadbs.insertQuestionAnswer(questionAnswerVO);
        // 回调跳过问题的回调，不seek
        callOnQuestionListenerSkipCallback(questionVO);
    }

    /**
     * Finishes the popped-up question after the same two checks as skipQuestion2, then resumes
     * polling. Action 1 or 2 always removes it. Any other action removes it only when
     * getWrongTime() is negative, so a question with a wrong-answer jump time stays in the list
     * and can pop up again when playback reaches it.
     */
    public void doneQuestion(@PolyvQuestionDoneAction.DoneAction int action) {
        if (mQuestionList.isEmpty())
            return;
        if (nowAnswerQuestion == null) {
            ArrayList<String> logList = new ArrayList<>();
            logList.add("doneQuestion answer question is null so do not done");
            PolyvStatisticsQuestion statisticsQuestion = new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0);
            PolyvLogFile.launcher(statisticsQuestion, null, logList);
            return;
        }

        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        if (!questionVO.getExamId().equals(nowAnswerQuestion.getExamId())) {
            ArrayList<String> logList = new ArrayList<>();
            logList.add("skip question is " + questionVO.toString());
            logList.add("answer question is " + nowAnswerQuestion.toString());
            logList.add("done question is not answer question");
            PolyvStatisticsQuestion statisticsQuestion = new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0);
            PolyvLogFile.launcher(statisticsQuestion, null, logList);
            return;
        }
        switch (action) {
            case 1:
                mQuestionList.remove(questionIndex);
                break;
            case 2:
                mQuestionList.remove(questionIndex);
                break;
            default: {
                // 没有错误跳转时间的问题直接删除
                if (questionVO.getWrongTime() < 0)
                    mQuestionList.remove(questionIndex);
            }
            break;
        }
        // 在处理完问题后继续轮询
        executeQuestionOut();
    }

    /**
     * Defaults to false. Both loaders and executeQuestionOut return early until this is set to
     * true.
     */
    public void setOpenQuestion(boolean isOpenQuestion) {
        this.isOpenQuestion = isOpenQuestion;
    }

    /**
     * Stamps the question with the SDK user id and the current video id so its answer record
     * matches this video, then re-polls so a question that is due now pops up at once.
     */
    public void insertQuestion(@NonNull PolyvQuestionVO questionVO) {
        if (questionVO == null)
            return;
        questionVO.setUserId(PolyvSDKClient.getInstance().getUserId());
        questionVO.setVid(polyvVideoView.getCurrentVideoId());
        PolyvQuestionInnerUtil.insertQuestions(mQuestionList, questionVO);
        // 在添加问题之后开启定时器
        executeQuestionOut();
    }

    /**
     * A negative showTime is ignored. The new questions are stamped like in insertQuestion, and a
     * null or empty list is still passed to the helper that replaces the questions at that show
     * time.
     */
    public void changeQuestion(int showTime, @Nullable ArrayList<PolyvQuestionVO> questionVOList) {
        if (showTime < 0)
            return;
        if (questionVOList != null && !questionVOList.isEmpty()) {
            for (PolyvQuestionVO questionVO : questionVOList) {
                questionVO.setUserId(PolyvSDKClient.getInstance().getUserId());
                questionVO.setVid(polyvVideoView.getCurrentVideoId());
            }
        }
        PolyvQuestionInnerUtil.replaceQuestionsByShowTime(showTime, mQuestionList, questionVOList);
        // 在添加问题之后开启定时器
        executeQuestionOut();
    }

    /**
     * Setting all three to zero makes loadNetQuestion skip the question cache and always request
     * from the network.
     */
    public void setQuestionOverdueTime(int month, int day, int hour) {
        questionOverdueMonth = month;
        questionOverdueDay = day;
        questionOverdueHour = hour;
    }

    /**
     * Setting all three to zero makes loadNetQuestion ignore stored answer records;
     * loadLocalQuestion still deletes and reads them.
     */
    public void setQuestionAnswerOverdueTime(int month, int day, int hour) {
        questionAnswerOverdueMonth = month;
        questionAnswerOverdueDay = day;
        questionAnswerOverdueHour = hour;
    }

    /**
     * Only the three listeners that can receive a pop-up are checked here.
     */
    private boolean hasOnQuestionOutListener() {
        return onQuestionOutListener != null || onQuestionOutListener2 != null || onQuestionListener != null;
    }

    /**
     * 已不再使用，调用后只输出日志，不做任何处理
     *
     * @param answerRight 是否回答正确
     * @param tipsContent 提示内容
     */
    @Deprecated
    public void answerQuestion(boolean answerRight, String tipsContent) {
        PolyvCommonLog.e(TAG, "answerQuestion(boolean answerRight, String tipsContent) nothing to do");
    }

    /**
     * 以空的答案列表调用{@link #answerQuestion(List)}，只会处理试听类型的问题
     */
    @Deprecated
    public void answerQuestion() {
        answerQuestion(new ArrayList<Integer>(0));
    }

    /**
     * 提交选择题的答案
     *
     * @param indexList 答案选项坐标列表，不能为{@code null}，
     *                  正确则seek到问题显示时间继续播放，错误则调用{@link #answerQuestionFault()}或者回调回答结果
     */
    @Deprecated
    public void answerQuestion(@NonNull List<Integer> indexList) {
        // Unlike the newer methods, this deprecated path grades with the same right-position rule
        // as answerQuestion2 and then moves the player and removes the question itself. The
        // audition branch removes it without clearing nowAnswerQuestion.
        if (mQuestionList.isEmpty())
            return;
        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        if (questionVO.getType() == 1) {
            // 更新数据库问答记录
            QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 2);
            qadbs.insertQuestionAnswer(questionAnswerVO);

            // 继续播放
            polyvVideoView.seekTo(questionVO.getShowTimeTotalMilliseconds());
            polyvVideoView.start();
            // 删除此问题
            mQuestionList.remove(questionIndex);
            return;
        }
        // 答案选项不能为空，即必须有选中的选项，否则返回
        if (indexList.isEmpty())
            return;

        List<PolyvQuestionChoicesVO> choicesList = questionVO.getChoicesList2();
        List<Integer> rightAnswer = new ArrayList<>();
        int i = 0;
        for (PolyvQuestionChoicesVO choicesVO : choicesList) {
            if (choicesVO.getRightAnswer() == 1)
                rightAnswer.add(i);
            i++;
        }

        boolean isRightAnswer = true;
        if (rightAnswer.size() == indexList.size()) {
            for (int rightAnswerIndex : rightAnswer) {
                boolean isRight = false;
                for (int index : indexList) {
                    if (index == rightAnswerIndex) {
                        isRight = true;
                        break;
                    }
                }
                if (!isRight) {
                    isRightAnswer = false;
                    break;
                }
            }
        } else
            isRightAnswer = false;
        // A correct answer stores status 2, seeks to the show time, restarts playback and removes
        // the question, all without any callback.
        if (isRightAnswer) {
            // 更新数据库问答记录
            QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 2);
            qadbs.insertQuestionAnswer(questionAnswerVO);

            // 继续播放
            polyvVideoView.seekTo(questionVO.getShowTimeTotalMilliseconds());
            polyvVideoView.start();
            // 删除此问题
            mQuestionList.remove(questionIndex);
        } else {
            // TextUtils.isEmpty treats both null and an empty string as empty. Without answer text
            // or a tips listener, a wrong answer falls through to answerQuestionFault.
            if (TextUtils.isEmpty(questionVO.getAnswer())) {
                answerQuestionFault();
                return;
            }
            if (onQuestionAnswerTipsListener == null) {
                answerQuestionFault();
                return;
            }
            // 答错了并且有问答提示的，回调回答结果
            callOnQuestionListenerAnswerResult(isRightAnswer, questionVO, questionVO.getAnswer(),
                    questionVO.getShowTimeTotalMilliseconds());
        }
    }

    /**
     * 跳过当前问题，记录跳过后seek到问题显示时间继续播放
     */
    @Deprecated
    public void skipQuestion() {
        // Removes the question at questionIndex without checking nowAnswerQuestion, stores status
        // 1, and resumes from the show time.
        if (mQuestionList.isEmpty())
            return;
        PolyvQuestionVO questionVO = mQuestionList.remove(questionIndex);
        QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 1);
        qadbs.insertQuestionAnswer(questionAnswerVO);
        // seek到问题显示时间后继续播放
        polyvVideoView.seekTo(questionVO.getShowTimeTotalMilliseconds());
        polyvVideoView.start();
    }

    /**
     * 回答问题错误时调用
     * <br/>
     * 1.问题可跳过，则记录后seek到问题显示时间继续播放，并删除此问题
     * <br/>
     * 2.问题不可跳过，有错误跳转时间则seek到错误跳转时间继续播放，否则seek到问题显示时间
     */
    @Deprecated
    public void answerQuestionFault() {
        // A skippable question stores status 3, resumes from the show time and is removed.
        // Otherwise the question stays: with a negative wrong time the player seeks to the show
        // time without being started, and if not, it seeks to getWrongTime() times 1000 and
        // starts, so a value of 45 lands at 45000 ms.
        if (mQuestionList.isEmpty())
            return;
        PolyvQuestionVO questionVO = mQuestionList.get(questionIndex);
        int milliseconds = questionVO.getShowTimeTotalMilliseconds();
        if (questionVO.isSkip()) {
            QuestionAnswerDatabaseService qadbs = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(questionVO.getVid(), questionVO.getExamId(), 3);
            qadbs.insertQuestionAnswer(questionAnswerVO);
            // seek到问题显示时间后继续播放
            polyvVideoView.seekTo(milliseconds);
            polyvVideoView.start();
            // 删除此问题
            mQuestionList.remove(questionIndex);
        } else {
            if (questionVO.getWrongTime() < 0)
                polyvVideoView.seekTo(milliseconds);
                // 回答错误，跳转到错误时间
            else {
                polyvVideoView.seekTo(questionVO.getWrongTime() * 1000);
                polyvVideoView.start();
            }
        }
    }

    // 问题弹出回调
    private IPolyvOnQuestionOutListener onQuestionOutListener = null;
    /**
     * Every call method posts to the main-thread handler and checks its listener again inside the
     * runnable, so a listener cleared before the post runs is not called.
     */
    private IPolyvOnQuestionOutListener2 onQuestionOutListener2 = null;
    // 问题提示回调
    private IPolyvOnQuestionAnswerTipsListener onQuestionAnswerTipsListener = null;
    private IPolyvOnQuestionListener onQuestionListener = null;
    private IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener = null;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2 = null;

    /**
     * 已过期，请使用{@link #setOnQuestionOutListener(IPolyvOnQuestionOutListener2)}
     * <br/>
     * 设置问题弹出回调，回调的是问题的副本
     */
    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener l) {
        // Only the older pop-up listener receives a copy of the question.
        this.onQuestionOutListener = l;
    }

    /**
     * 设置问题弹出回调，问题弹出时播放器已暂停，处理完问题后调用{@link #doneQuestion(int)}
     */
    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 l) {
        this.onQuestionOutListener2 = l;
    }

    /**
     * 设置答案提示回调，回答问题后回调提示信息及seek位置
     */
    public void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener l) {
        this.onQuestionAnswerTipsListener = l;
    }

    /**
     * 设置问题回调，包括问题弹出、回答结果及跳过问题的回调
     * <br/>
     * 处理完问题后调用{@link #doneQuestion(int)}
     */
    public void setOnQuestionListener(IPolyvOnQuestionListener l) {
        this.onQuestionListener = l;
    }

    /**
     * 设置加载问题出错时的回调
     *
     * @param l 监听器
     */
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener l) {
        this.onVideoPlayErrorListener = l;
    }

    /**
     * 设置加载问题出错时的回调
     *
     * @param l 监听器
     */
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) {
        this.onVideoPlayErrorListener2 = l;
    }

    /**
     * The copy made by copyToQuestion goes to the older listener, while the newer listeners
     * receive the live object that is held in mQuestionList.
     */
    private void callOnQuestionOutListener(@NonNull final PolyvQuestionVO questionVO) {
        if (onQuestionOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionOutListener != null) {
                        onQuestionOutListener.onOut(PolyvQuestionVO.copyToQuestion(questionVO));
                    }
                }
            });
        }
    }

    /**
     * Calling the older method first means its runnable is posted first. Main-looper posts run in
     * order, so one pop-up is delivered to the older out listener, then the second out listener,
     * then onPopUp.
     */
    private void callOnQuestionOutListener2(@NonNull final PolyvQuestionVO questionVO) {
        // 同时回调旧版的问题弹出回调
        callOnQuestionOutListener(questionVO);
        if (onQuestionOutListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionOutListener2 != null) {
                        onQuestionOutListener2.onOut(questionVO);
                    }
                }
            });
        }
    }

    /**
     * One pop-up reaches each of the three listener types that is set, with one post per listener.
     */
    private void callOnQuestionListenerPopUp(@NonNull final PolyvQuestionVO questionVO) {
        // 同时回调问题弹出回调
        callOnQuestionOutListener2(questionVO);
        if (onQuestionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionListener != null) {
                        onQuestionListener.onPopUp(questionVO);
                    }
                }
            });
        }
    }

    private void callOnQuestionAnswerTipsListener(@NonNull final String msg) {
        if (onQuestionAnswerTipsListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionAnswerTipsListener != null) {
                        onQuestionAnswerTipsListener.onTips(msg);
                    }
                }
            });
        }
    }

    /**
     * Same as the plain tips call, but it also passes the seek position in milliseconds.
     */
    private void callOnQuestionAnswerTipsListenerSeek(@NonNull final String msg, final int seek) {
        if (onQuestionAnswerTipsListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionAnswerTipsListener != null) {
                        onQuestionAnswerTipsListener.onTips(msg, seek);
                    }
                }
            });
        }
    }

    /**
     * The tips listener is posted before onAnswerResult, so listeners on the main thread see the
     * tip first.
     */
    private void callOnQuestionListenerAnswerResult(final boolean isAnswerRight,
                                                    @NonNull final PolyvQuestionVO questionVO, @NonNull final String msg, final int seek) {
        callOnQuestionAnswerTipsListenerSeek(msg, seek);
        if (onQuestionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionListener != null) {
                        onQuestionListener.onAnswerResult(isAnswerRight, questionVO, msg, seek);
                    }
                }
            });
        }
    }

    /**
     * The skip result only goes to the combined question listener; the pop-up and tips listeners
     * are not told.
     */
    private void callOnQuestionListenerSkipCallback(@NonNull final PolyvQuestionVO questionVO) {
        if (onQuestionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionListener != null) {
                        onQuestionListener.onSkipCallback(questionVO);
                    }
                }
            });
        }
    }

    /**
     * The raw reason is posted to the newer listener first. The older one receives it mapped
     * through ErrorReason.ErrorType.getErrorType. The statistics log entry, with the exception and
     * log lists, is written at once on the calling thread.
     */
    private void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason final int playErrorReason, String playId, String videoId, List<String> exceptionList, List<String> logList) {
        // 同时回调IPolyvOnVideoPlayErrorListener2
        callOnVideoPlayErrorListener2(playErrorReason);
        if (onVideoPlayErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener != null) {
                        onVideoPlayErrorListener.onVideoPlayError(new IjkVideoView.ErrorReason(IjkVideoView.ErrorReason.ErrorType.getErrorType(playErrorReason)));
                    }
                }
            });
        }
        PolyvStatisticsQuestion statisticsQuestion = new PolyvStatisticsQuestion(playId, videoId, "getQuestion", playErrorReason);
        PolyvLogFile.launcher(statisticsQuestion, exceptionList, logList);
    }

    /**
     * Delivers the numeric reason unchanged, either 20003, 30031 or 30032 from loadNetQuestion.
     */
    private void callOnVideoPlayErrorListener2(@PolyvPlayErrorReason.PlayErrorReason final int playErrorReason) {
        if (onVideoPlayErrorListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener2 != null) {
                        onVideoPlayErrorListener2.onVideoPlayError(playErrorReason);
                    }
                }
            });
        }
    }

    /**
     * 取消定时器并清空问题列表
     */
    public synchronized void release() {
        // This method shares the instance lock with executeQuestionOut, so it cannot run in the
        // middle of a polling pass. Listeners, settings and the handler are kept, so the object
        // can be loaded and polled again.
        if (questionTimerTask != null) {
            questionTimerTask.cancel();
            questionTimerTask = null;
        }
        if (questionTimer != null) {
            questionTimer.cancel();
            questionTimer = null;
        }
        mQuestionList.clear();
    }

    /**
     * Runs release first, then removes every pending post from the handler, so queued callbacks
     * never reach listeners. It then nulls the handler and all six listener fields.
     */
    public void destroy() {
        release();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        onQuestionOutListener = null;
        onQuestionOutListener2 = null;
        onQuestionAnswerTipsListener = null;
        onQuestionListener = null;
        onVideoPlayErrorListener = null;
        onVideoPlayErrorListener2 = null;
    }
}
