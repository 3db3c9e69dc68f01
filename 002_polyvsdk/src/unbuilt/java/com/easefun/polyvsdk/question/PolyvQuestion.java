/*
 * Runs in-video quiz questions for a PolyvVideoView. It loads a video's questions from the local
 * database or the network, drops those that already have a stored answer, and keeps the rest in
 * mQuestionList, whose first element is the question the other methods act on. executeQuestionOut
 * compares that question's show time with the playback position, then either pauses and pops it up
 * through the listeners or arms a Timer to check again when the time comes. The answer, skip and
 * fault methods grade or dismiss that question, store its outcome in the answer database and
 * report a tip and a seek target. doneQuestion removes the question and chains into
 * executeQuestionOut for the next one. Every listener callback is posted to the main thread
 * through one Handler, and release or destroy stop the timer and clear the queue.
 */
package com.easefun.polyvsdk.question;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.questionanswer.QuestionAnswerDatabaseService;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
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

public class PolyvQuestion {

    private static final String TAG = "PolyvQuestion";

    /**
     * May be null when the deprecated constructor is used; it is only passed on to fetchQuestions
     * and postAnswerStatistics.
     */
    private final Context context;
    @NonNull
    private final PolyvVideoView polyvVideoView;

    /**
     * Off by default, so loadLocalQuestion, loadNetQuestion and executeQuestionOut do nothing
     * until setOpenQuestion(true) is called.
     */
    private boolean isOpenQuestion = false;


    /**
     * Age limit for cached questions, one day by default; if all three are zero or negative,
     * loadNetQuestion skips the cache and always fetches.
     */
    private int questionOverdueMonth = 0;
    private int questionOverdueDay = 1;
    private int questionOverdueHour = 0;

    /**
     * Age limit for stored answers, seven days by default; older records are deleted before
     * answered questions are filtered out.
     */
    private int questionAnswerOverdueMonth = 0;
    private int questionAnswerOverdueDay = 7;
    private int questionAnswerOverdueHour = 0;

    /**
     * Ordered queue of pending questions; index 0 is the current one. It is synchronized because
     * executeQuestionOut also runs on the Timer thread while other methods change the list.
     */
    private final List<PolyvQuestionVO> mQuestionList = Collections.synchronizedList(new ArrayList<PolyvQuestionVO>());

    /**
     * Set when a question pops up; skipQuestion2 and doneQuestion act only if its examId matches
     * the queue head. This class never resets it.
     */
    private PolyvQuestionVO nowAnswerQuestion = null;

    /**
     * Created lazily by executeQuestionOut and nulled in release, because a cancelled Timer cannot
     * schedule again.
     */
    private Timer questionTimer = null;

    /**
     * At most one wait is pending, since each executeQuestionOut cancels the previous task before
     * deciding anything.
     */
    private TimerTask questionTimerTask = null;

    /**
     * Bound to the main looper so every listener runs on the UI thread; destroy sets it to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Deprecated
    public PolyvQuestion(PolyvVideoView polyvVideoView) {
        // Delegates with a null context, so network fetches and statistics receive no Context.
        this(polyvVideoView, null);
    }

    public PolyvQuestion(@NonNull PolyvVideoView polyvVideoView, Context context) {
        this.polyvVideoView = polyvVideoView;
        this.context = context;
    }

    /**
     * Fills the queue from the database only, with no network and no result flag. Overdue answers
     * are deleted with the current limits even when those are zero or negative, which
     * loadNetQuestion guards against, and overdue questions are not purged here.
     */
    public void loadLocalQuestion(PolyvVideoVO polyvVideoVO) {
        if (polyvVideoVO == null) {
            return;
        }
        if (!isOpenQuestion) {
            return;
        }
        if (!polyvVideoVO.isInteractiveVideo()) {
            return;
        }
        List<PolyvQuestionVO> questionVOList = PolyvSDKClient.getInstance().getQuestionDBService().listQuestion(polyvVideoVO.getVid());
        QuestionAnswerDatabaseService questionAnswerDBService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        questionAnswerDBService.deleteOverdueQuestionAnswer(questionAnswerOverdueMonth, questionAnswerOverdueDay, questionAnswerOverdueHour);
        List<PolyvQuestionAnswerVO> questionAnswerVOList = questionAnswerDBService.getQuestionAnswers(polyvVideoVO.getVid());
        // keep only the questions that have no stored answer yet
        List<PolyvQuestionVO> unAnswerQuestionVOList = new ArrayList<>();
        // Any stored answer for the same examId excludes the question, whatever its status; e.g.
        // cached exams A, B, C with a stored answer for B leave A, C.
        for (PolyvQuestionVO questionVO : questionVOList) {
            boolean isAnswer = false;
            for (PolyvQuestionAnswerVO questionAnswerVO : questionAnswerVOList) {
                if (questionVO.getExamId().equals(questionAnswerVO.getExamId())) {
                    isAnswer = true;
                    break;
                }
            }
            if (!isAnswer) {
                unAnswerQuestionVOList.add(questionVO);
            }
        }
        // Swaps the queue contents for the filtered list through PolyvQuestionUtil, which operates
        // on the shared mQuestionList.
        PolyvQuestionUtil.replaceQuestions(mQuestionList, unAnswerQuestionVOList);
    }

    /**
     * Returns false only when the network fetch failed, after the error listeners and log have
     * been called and the buffering view hidden. It returns true when questions are disabled, when
     * the video is not interactive, or when loading succeeded.
     */
    public boolean loadNetQuestion(@NonNull String playId, @NonNull PolyvVideoVO polyvVideoVO) {
        if (!isOpenQuestion) {
            return true;
        }
        if (!polyvVideoVO.isInteractiveVideo()) {
            return true;
        }
        QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
        List<PolyvQuestionVO> questionList;
        // The cache is used only if some limit is positive. It is purged first so that expired
        // questions force a refetch.
        if (questionOverdueMonth > 0 || questionOverdueDay > 0 || questionOverdueHour > 0) {
            questionDBService.deleteOverdueQuestion(questionOverdueMonth, questionOverdueDay, questionOverdueHour);
            questionList = questionDBService.listQuestion(polyvVideoVO.getVid());
        } else {
            questionList = new ArrayList<>(0);
        }
        // Nothing usable in the cache, so fetch. fetchQuestions fills exceptionList and logList,
        // and both are forwarded to the error report.
        if (questionList.isEmpty()) {
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();
            PolyvNetQuestionRequestResult result = PolyvQuestionUtil.fetchQuestions(context, polyvVideoVO.getVid(), exceptionList, logList);
            // Failure codes map as 2 → 20003, 3 → 30031 and 4 → 30032; only 3 and 4 also echo
            // their messages to PolyvCommonLog. Any other result type counts as success.
            if (result.getResultType() == 2) {
                callOnVideoPlayErrorListener(20003, playId, polyvVideoVO.getVid(), exceptionList, logList);
                polyvVideoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            } else if (result.getResultType() == 3) {
                PolyvCommonLog.e(TAG, "get question is failure " + result.getResultType());
                for (String exception : exceptionList) {
                    PolyvCommonLog.e(TAG, exception);
                }
                for (String log : logList) {
                    PolyvCommonLog.i(TAG, log);
                }
                callOnVideoPlayErrorListener(30031, playId, polyvVideoVO.getVid(), exceptionList, logList);
                polyvVideoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            } else if (result.getResultType() == 4) {
                PolyvCommonLog.e(TAG, "get question is failure " + result.getResultType());
                for (String exception : exceptionList) {
                    PolyvCommonLog.e(TAG, exception);
                }
                for (String log : logList) {
                    PolyvCommonLog.i(TAG, log);
                }
                callOnVideoPlayErrorListener(30032, playId, polyvVideoVO.getVid(), exceptionList, logList);
                polyvVideoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            } else {
                // Stores the fetched questions so the next load within the age limit can skip the
                // network.
                questionList = result.getQuestionList();
                questionDBService.insertQuestionList(questionList);
            }
        }

        QuestionAnswerDatabaseService questionAnswerDBService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        List<PolyvQuestionAnswerVO> questionAnswerList;
        // With all answer limits zero or negative, stored answers are ignored entirely and every
        // question is queued, even ones answered before.
        if (questionAnswerOverdueMonth > 0 || questionAnswerOverdueDay > 0 || questionAnswerOverdueHour > 0) {
            questionAnswerDBService.deleteOverdueQuestionAnswer(questionAnswerOverdueMonth, questionAnswerOverdueDay, questionAnswerOverdueHour);
            questionAnswerList = questionAnswerDBService.getQuestionAnswers(polyvVideoVO.getVid());
        } else {
            questionAnswerList = new ArrayList<>(0);
        }
        if (questionAnswerList.isEmpty()) {
            // No stored answers means nothing to filter, so the full list replaces the queue.
            PolyvQuestionUtil.replaceQuestions(mQuestionList, questionList);
        } else {
            // keep only the questions that have no stored answer yet
            List<PolyvQuestionVO> unAnswerQuestionVOList = new ArrayList<>();
            // Same examId filter as loadLocalQuestion, a nested scan costing questions × answers
            // comparisons.
            for (PolyvQuestionVO questionVO : questionList) {
                boolean isAnswer = false;
                for (PolyvQuestionAnswerVO polyvNetQuestionAnswer : questionAnswerList) {
                    if (questionVO.getExamId().equals(polyvNetQuestionAnswer.getExamId())) {
                        isAnswer = true;
                        break;
                    }
                }
                if (!isAnswer) {
                    unAnswerQuestionVOList.add(questionVO);
                }
            }
            PolyvQuestionUtil.replaceQuestions(mQuestionList, unAnswerQuestionVOList);
        }
        return true;
    }

    /**
     * Synchronized with release so the timer fields are not torn down while a wait is being armed.
     * The pending task is cancelled first, so any early return also drops a stale wait.
     */
    public synchronized void executeQuestionOut() {
        if (questionTimerTask != null) {
            questionTimerTask.cancel();
        }
        // Only the out listeners and onQuestionListener count; with just a tips listener set, no
        // question ever pops up.
        if (!hasOnQuestionOutListener()) {
            return;
        }
        if (!isOpenQuestion) {
            return;
        }
        if (mQuestionList.isEmpty()) {
            return;
        }
        if (questionTimer == null) {
            questionTimer = new Timer();
        }
        // Only the head is examined; later questions wait until doneQuestion removes it.
        PolyvQuestionVO nowQuestion = mQuestionList.get(0);
        Log.i(TAG, "out/ " + nowQuestion.toString());
        int showTime = nowQuestion.getShowTimeTotalSeconds();
        // Milliseconds are truncated to whole seconds, e.g. 62400 ms gives 62.
        int nowTime = polyvVideoView.getCurrentPosition() / 1000;
        // pop up now unless the question is still more than one second ahead, then wait for it
        if (showTime < 0 || nowTime >= showTime || showTime - nowTime <= 1) {
            // Recorded so skip and done can verify they target the shown question. Choices are
            // cleared so a question shown again after a rewind starts unselected.
            nowAnswerQuestion = nowQuestion;
            polyvVideoView.pause(true);
            nowQuestion.clearChoicesSelected();
            callOnQuestionListenerPopUp(nowQuestion);
        } else {
            // The task re-enters executeQuestionOut on the Timer thread. It re-reads the position
            // and head, so a seek or queue change made during the wait is taken into account.
            questionTimerTask = new TimerTask() {
                @Override
                public void run() {
                    executeQuestionOut();
                }
            };
            // Seconds to milliseconds, e.g. (65 - 62) × 1000 = 3000 ms.
            int nextQuestionTime = (showTime - nowTime) * 1000;
            questionTimer.schedule(questionTimerTask, nextQuestionTime);
            Log.i(TAG, "question out wait " + nextQuestionTime);
        }
    }


    /**
     * Grades by choice index, order-free. With choices [right, wrong, right] the right set is [0,
     * 2]; an answer of [2, 0] is right, while [0, 1] or [0, 2, 1] is wrong. An empty answer
     * returns without any result.
     */
    public void answerQuestion2(@NonNull List<Integer> answerIndexList) {
        if (mQuestionList.isEmpty()) {
            return;
        }
        PolyvQuestionVO nowQuestion = mQuestionList.get(0);
        // The audition check comes before the empty-answer check, so an audition question is
        // consumed even when nothing is selected.
        if (isTypeAudition(nowQuestion)) {
            return;
        }

        if (answerIndexList.isEmpty()) {
            return;
        }
        List<PolyvQuestionChoicesVO> choicesList2 = nowQuestion.getChoicesList2();
        List<Integer> rightAnswerIndexList = new ArrayList<Integer>();
        int questionChoicesIndex = 0;
        for (PolyvQuestionChoicesVO questionchoicesVO : choicesList2) {
            if (questionchoicesVO.getRightAnswer() == 1) {
                rightAnswerIndexList.add(questionChoicesIndex);
            }
            questionChoicesIndex++;
        }
        boolean isRight = true;
        // Requires equal counts and every right index present. With duplicates, e.g. [0, 0]
        // against [0, 2], index 2 is missing, so the answer is wrong.
        if (rightAnswerIndexList.size() == answerIndexList.size()) {
            for (int rightAnswerIndex : rightAnswerIndexList) {
                boolean equals = false;
                for (int answerIndex : answerIndexList) {
                    if (answerIndex == rightAnswerIndex) {
                        equals = true;
                        break;
                    }
                }
                if (!equals) {
                    isRight = false;
                    break;
                }
            }
        } else {
            isRight = false;
        }
        // The head stays queued; removal is left to doneQuestion after the caller has shown the
        // result.
        updateQuestionAnswerAndCallback(nowQuestion, isRight);
    }

    /**
     * Grades by position: each choice's getAnswer text must equal the entry at the same index
     * exactly. E.g. expected ["a", "b"] matches only ["a", "b"], not ["b", "a"] or ["A", "b"].
     */
    public void answerQuestion3(List<String> answerList) {
        if (mQuestionList.isEmpty()) {
            return;
        }
        PolyvQuestionVO nowQuestion = mQuestionList.get(0);
        if (isTypeAudition(nowQuestion)) {
            return;
        }

        if (answerList.isEmpty()) {
            return;
        }
        List<PolyvQuestionChoicesVO> choicesList2 = nowQuestion.getChoicesList2();
        List<String> rightAnswerList = new ArrayList<>();
        String answer;
        for (PolyvQuestionChoicesVO questionchoicesVO : choicesList2) {
            answer = questionchoicesVO.getAnswer();
            rightAnswerList.add(answer);
        }
        boolean isRight = true;
        // A question with no choices can never be answered right.
        if (rightAnswerList.size() == answerList.size() && !rightAnswerList.isEmpty()) {
            for (int i = 0; i < rightAnswerList.size(); i++) {
                boolean equals = false;
                if (rightAnswerList.get(i).equals(answerList.get(i))) {
                    equals = true;
                }
                if (!equals) {
                    isRight = false;
                    break;
                }
            }
        } else {
            isRight = false;
        }
        updateQuestionAnswerAndCallback(nowQuestion, isRight);
    }

    // an audition question is only shown: it is stored as answered and playback resumes
    private boolean isTypeAudition(PolyvQuestionVO nowQuestion) {
        // Type 1 stores status 2, as a correct answer does, then seeks to the show time, resumes
        // and removes the head. No listener is called, and true tells the caller to stop.
        if (nowQuestion.getType() == 1) {
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(nowQuestion.getVid(), nowQuestion.getExamId(), 2);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveQuestionAnswer(questionAnswerVO);
            polyvVideoView.seekTo(nowQuestion.getShowTimeTotalMilliseconds());
            polyvVideoView.start();
            mQuestionList.remove(0);
            return true;
        }

        return false;
    }

    /**
     * A right answer returns the answer tip, seeks back to the show time and stores status 2. A
     * wrong answer stores nothing, so the question stays eligible, and returns the wrong tip.
     */
    private void updateQuestionAnswerAndCallback(PolyvQuestionVO nowQuestion, boolean isRight) {
        int seekTime;
        String resultTips;
        if (isRight) {
            resultTips = nowQuestion.getAnswer();
            seekTime = nowQuestion.getShowTimeTotalMilliseconds();
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveQuestionAnswer(new PolyvQuestionAnswerVO(nowQuestion.getVid(), nowQuestion.getExamId(), 2));
        } else {
            resultTips = nowQuestion.getWrongAnswer();

            // A negative wrong time means no rewind point, so the seek target is the show time;
            // otherwise it is the wrong-time position, e.g. 30 s gives 30000 ms.
            if (nowQuestion.getWrongTime() < 0) {
                seekTime = nowQuestion.getShowTimeTotalMilliseconds();
            } else {
                seekTime = nowQuestion.getWrongTimeTotalMilliseconds();
            }
        }
        // The seek target is handed to the listeners rather than applied here. Statistics are
        // posted for right and wrong answers alike.
        callOnQuestionListenerAnswerResult(isRight, nowQuestion, resultTips, seekTime);
        PolyvQuestionUtil.postAnswerStatistics(context, nowQuestion, polyvVideoView.getPlayId(), isRight);
    }

    /**
     * Valid only while the popped question is still at the head. It stores status 1 and notifies
     * onSkipCallback, but neither removes the question nor seeks; doneQuestion does the removal.
     */
    public void skipQuestion2() {
        if (mQuestionList.isEmpty()) {
            return;
        }

        // Nothing has popped up yet, so the skip is only logged, with reason code 0.
        if (nowAnswerQuestion == null) {
            List<String> log = new ArrayList<>();
            log.add("skipQuestion2 answer question is null so do not skip");
            PolyvLogFile.launcher(new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0), null, log);
        } else {
            PolyvQuestionVO nowQuestion = mQuestionList.get(0);
            if (nowQuestion.getExamId().equals(nowAnswerQuestion.getExamId())) {
                PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(nowQuestion.getVid(), nowQuestion.getExamId(), 1);
                PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveQuestionAnswer(questionAnswerVO);

                callOnQuestionListenerSkipCallback(nowQuestion);
            } else {
                List<String> log = new ArrayList<>();
                log.add("skip question is " + nowQuestion.toString());
                log.add("answer question is " + nowAnswerQuestion.toString());
                log.add("skip question is not answer question");
                PolyvLogFile.launcher(new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0), null, log);
            }
        }
    }

    /**
     * Ends the current question and moves on. Mismatched or missing pop-up state is logged and
     * stops before the next question is scheduled.
     */
    public void doneQuestion(@PolyvQuestionDoneAction.DoneAction int mode) {
        if (mQuestionList.isEmpty()) {
            return;
        }

        if (nowAnswerQuestion == null) {
            List<String> log = new ArrayList<>();
            log.add("doneQuestion answer question is null so do not done");
            PolyvLogFile.launcher(new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0), null, log);
            return;
        } else {
            PolyvQuestionVO nowQuestion = mQuestionList.get(0);
            if (nowQuestion.getExamId().equals(nowAnswerQuestion.getExamId())) {
                // Modes 1 and 2 always remove the head. Other modes remove it only when there is
                // no wrong-time rewind point, so a question with one stays queued and pops again
                // when playback reaches it.
                switch (mode) {
                    case 1:
                        mQuestionList.remove(0);
                        break;
                    case 2:
                        mQuestionList.remove(0);
                        break;
                    default:
                        if (nowQuestion.getWrongTime() < 0) {
                            mQuestionList.remove(0);
                        }
                        break;
                }
            } else {
                List<String> log = new ArrayList<>();
                log.add("skip question is " + nowQuestion.toString());
                log.add("answer question is " + nowAnswerQuestion.toString());
                log.add("done question is not answer question");
                PolyvLogFile.launcher(new PolyvStatisticsQuestion(polyvVideoView.getPlayId(), polyvVideoView.getCurrentVideoId(), "getQuestion", 0), null, log);
                return;
            }
        }
        // Reached only when the head matched. This schedules whatever is now at the head, which
        // may be the same question kept for a rewind.
        executeQuestionOut();
    }

    /**
     * Only flips the flag; the change takes effect on the next load or executeQuestionOut call.
     */
    public void setOpenQuestion(boolean isOpenQuestion) {
        this.isOpenQuestion = isOpenQuestion;
    }

    /**
     * Stamps the current user and video onto the question before adding it, then re-runs
     * scheduling so an earlier question can preempt the pending wait.
     */
    public void insertQuestion(@NonNull PolyvQuestionVO polyvNetQuestion) {
        if (polyvNetQuestion == null) {
            return;
        }
        polyvNetQuestion.setUserId(PolyvSDKClient.getInstance().getUserId());
        polyvNetQuestion.setVid(polyvVideoView.getCurrentVideoId());
        PolyvQuestionUtil.addQuestion(mQuestionList, polyvNetQuestion);
        executeQuestionOut();
    }

    /**
     * A negative time is ignored. A null or empty list is still passed to refreshQuestionsAtTime
     * after stamping, and scheduling is redone afterwards.
     */
    public void changeQuestion(int showTime, @Nullable ArrayList<PolyvQuestionVO> questionVOList) {
        if (showTime < 0) {
            return;
        }
        if (questionVOList != null && !questionVOList.isEmpty()) {
            for (PolyvQuestionVO polyvNetQuestion : questionVOList) {
                polyvNetQuestion.setUserId(PolyvSDKClient.getInstance().getUserId());
                polyvNetQuestion.setVid(polyvVideoView.getCurrentVideoId());
            }
        }
        PolyvQuestionUtil.refreshQuestionsAtTime(showTime, mQuestionList, questionVOList);
        executeQuestionOut();
    }

    /**
     * Values are read on each loadNetQuestion; setting all three to zero or less forces a network
     * fetch every time.
     */
    public void setQuestionOverdueTime(int questionMonthTime, int questionDayTime, int questionHourTime) {
        this.questionOverdueMonth = questionMonthTime;
        this.questionOverdueDay = questionDayTime;
        this.questionOverdueHour = questionHourTime;
    }

    /**
     * Setting all three to zero or less makes loadNetQuestion ignore stored answers, but
     * loadLocalQuestion still purges with these values.
     */
    public void setQuestionAnswerOverdueTime(int questionAnswerMonthTime, int questionAnswerDayTime, int questionAnswerHourTime) {
        this.questionAnswerOverdueMonth = questionAnswerMonthTime;
        this.questionAnswerOverdueDay = questionAnswerDayTime;
        this.questionAnswerOverdueHour = questionAnswerHourTime;
    }


    /**
     * The two out-listener types are independent; either one, or onQuestionListener, enables
     * pop-ups.
     */
    private IPolyvOnQuestionOutListener onQuestionOutListener = null;

    private IPolyvOnQuestionOutListener2 onQuestionOutListener2 = null;

    private IPolyvOnQuestionAnswerTipsListener onQuestionAnswerTipsListener = null;

    private IPolyvOnQuestionListener onQuestionListener = null;

    private IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener = null;

    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2 = null;

    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener onQuestionOutListener) {
        this.onQuestionOutListener = onQuestionOutListener;
    }

    public void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 onQuestionOutListener) {
        this.onQuestionOutListener2 = onQuestionOutListener;
    }

    public void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener onQuestionAnswerTipsListener) {
        this.onQuestionAnswerTipsListener = onQuestionAnswerTipsListener;
    }

    public void setOnQuestionListener(IPolyvOnQuestionListener onQuestionListener) {
        this.onQuestionListener = onQuestionListener;
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener) {
        this.onVideoPlayErrorListener = onVideoPlayErrorListener;
    }

    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2) {
        this.onVideoPlayErrorListener2 = onVideoPlayErrorListener2;
    }

    private boolean hasOnQuestionOutListener() {
        return onQuestionOutListener != null ||
                onQuestionOutListener2 != null ||
                onQuestionListener != null;
    }

    /**
     * This older listener receives a copy made by copyToQuestion. Its field is checked again when
     * the runnable runs, since a setter or destroy may clear it after posting.
     */
    private void callOnQuestionOutListener(@NonNull final PolyvQuestionVO polyvNetQuestionVO) {
        if (onQuestionOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionOutListener != null) {
                        onQuestionOutListener.onOut(PolyvQuestionVO.copyToQuestion(polyvNetQuestionVO));
                    }
                }
            });
        }
    }

    /**
     * Fires the older out listener first, then posts the original object to
     * onQuestionOutListener2.
     */
    private void callOnQuestionOutListener2(@NonNull final PolyvQuestionVO polyvNetQuestionVO) {
        callOnQuestionOutListener(polyvNetQuestionVO);
        if (onQuestionOutListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionOutListener2 != null) {
                        onQuestionOutListener2.onOut(polyvNetQuestionVO);
                    }
                }
            });
        }
    }

    /**
     * Posting order is onOut (copy), onOut2 and onPopUp, and the main thread runs them in that
     * order.
     */
    private void callOnQuestionListenerPopUp(@NonNull final PolyvQuestionVO polyvNetQuestionVO) {
        callOnQuestionOutListener2(polyvNetQuestionVO);
        if (onQuestionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionListener != null) {
                        onQuestionListener.onPopUp(polyvNetQuestionVO);
                    }
                }
            });
        }
    }

    private void callOnQuestionAnswerTipsListener(@NonNull final String message) {
        if (onQuestionAnswerTipsListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionAnswerTipsListener != null) {
                        onQuestionAnswerTipsListener.onTips(message);
                    }
                }
            });
        }
    }

    /**
     * The tip is posted along with the seek target in milliseconds computed by the caller.
     */
    private void callOnQuestionAnswerTipsListenerSeek(@NonNull final String message, final int seek) {
        if (onQuestionAnswerTipsListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionAnswerTipsListener != null) {
                        onQuestionAnswerTipsListener.onTips(message, seek);
                    }
                }
            });
        }
    }

    /**
     * The tips listener is posted before onAnswerResult, and both receive the same message and
     * seek target.
     */
    private void callOnQuestionListenerAnswerResult(final boolean answerResult, @NonNull final PolyvQuestionVO polyvNetQuestionVO, @NonNull final String message, final int seek) {
        callOnQuestionAnswerTipsListenerSeek(message, seek);
        if (onQuestionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionListener != null) {
                        onQuestionListener.onAnswerResult(answerResult, polyvNetQuestionVO, message, seek);
                    }
                }
            });
        }
    }

    /**
     * Only onQuestionListener hears about a skip; the out and tips listeners do not.
     */
    private void callOnQuestionListenerSkipCallback(@NonNull final PolyvQuestionVO polyvNetQuestionVO) {
        if (onQuestionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onQuestionListener != null) {
                        onQuestionListener.onSkipCallback(polyvNetQuestionVO);
                    }
                }
            });
        }
    }

    /**
     * onVideoPlayErrorListener2 gets the raw code, while the older listener gets an
     * IjkVideoView.ErrorReason built from the mapped error type.
     */
    private void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason final int playErrorReason, String playId, String vid, List<String> errorMessage, List<String> logMessage) {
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
        // The failure is written to PolyvLogFile with the fetch messages whether or not any
        // listener is set.
        PolyvLogFile.launcher(new PolyvStatisticsQuestion(playId, vid, "getQuestion", playErrorReason), errorMessage, logMessage);
    }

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
     * Cancels the pending wait and the Timer thread, then empties the queue. Listeners and the
     * handler survive, so questions can be loaded again afterwards.
     */
    public synchronized void release() {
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
     * Also drops pending main-thread posts and every listener, and nulls the handler.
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


    @Deprecated
    public void answerQuestion(boolean isRight, String supplementaryQuestion) {
        PolyvCommonLog.e(TAG, "answerQuestion(boolean answerRight, String tipsContent) nothing to do");
    }

    @Deprecated
    public void answerQuestion() {
        // With an empty list only the audition check can have an effect, consuming a type 1
        // question.
        this.answerQuestion(new ArrayList<Integer>(0));
    }

    /**
     * Grades by index like answerQuestion2. On a right answer it applies the result itself and
     * removes the head, with no listener callback.
     */
    @Deprecated
    public void answerQuestion(@NonNull List<Integer> answerIndexList) {
        if (mQuestionList.isEmpty()) {
            return;
        }
        PolyvQuestionVO nowQuestion = mQuestionList.get(0);
        if (isTypeAudition(nowQuestion)) {
            return;
        }

        if (answerIndexList.isEmpty()) {
            return;
        }
        List<PolyvQuestionChoicesVO> choicesList2 = nowQuestion.getChoicesList2();
        List<Integer> rightAnswerIndexList = new ArrayList<Integer>();
        int questionChoicesIndex = 0;
        for (PolyvQuestionChoicesVO questionchoicesVO : choicesList2) {
            if (questionchoicesVO.getRightAnswer() == 1) {
                rightAnswerIndexList.add(questionChoicesIndex);
            }
            questionChoicesIndex++;
        }
        boolean isRight = true;
        if (rightAnswerIndexList.size() == answerIndexList.size()) {
            for (int rightAnswerIndex : rightAnswerIndexList) {
                boolean equals = false;
                for (int answerIndex : answerIndexList) {
                    if (answerIndex == rightAnswerIndex) {
                        equals = true;
                        break;
                    }
                }
                if (!equals) {
                    isRight = false;
                    break;
                }
            }
        } else {
            isRight = false;
        }

        // Status 2 is stored, playback resumes at the show time, and the head is removed.
        if (isRight) {
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(nowQuestion.getVid(), nowQuestion.getExamId(), 2);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveQuestionAnswer(questionAnswerVO);
            polyvVideoView.seekTo(nowQuestion.getShowTimeTotalMilliseconds());
            polyvVideoView.start();
            mQuestionList.remove(0);
        } else if (TextUtils.isEmpty(nowQuestion.getAnswer())) {
            answerQuestionFault();
        } else if (onQuestionAnswerTipsListener == null) {
            answerQuestionFault();
        } else {
            callOnQuestionListenerAnswerResult(isRight, nowQuestion, nowQuestion.getAnswer(), nowQuestion.getShowTimeTotalMilliseconds());
        }
    }

    /**
     * Removes the head at once, stores status 1, and resumes at the show time without calling any
     * listener.
     */
    @Deprecated
    public void skipQuestion() {
        if (mQuestionList.isEmpty()) {
            return;
        }
        PolyvQuestionVO polyvNetQuestionVO = mQuestionList.remove(0);
        PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveQuestionAnswer(
                new PolyvQuestionAnswerVO(polyvNetQuestionVO.getVid(), polyvNetQuestionVO.getExamId(), 1));
        polyvVideoView.seekTo(polyvNetQuestionVO.getShowTimeTotalMilliseconds());
        polyvVideoView.start();
    }

    /**
     * Skippable questions store status 3, resume at the show time and leave the queue. Otherwise
     * the question stays at the head and pops again when playback reaches it.
     */
    @Deprecated
    public void answerQuestionFault() {
        if (mQuestionList.isEmpty()) {
            return;
        }
        PolyvQuestionVO nowQuestion = mQuestionList.get(0);
        int seekTime = nowQuestion.getShowTimeTotalMilliseconds();
        if (nowQuestion.isSkip()) {
            PolyvQuestionAnswerVO questionAnswerVO = new PolyvQuestionAnswerVO(nowQuestion.getVid(), nowQuestion.getExamId(), 3);
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().saveQuestionAnswer(questionAnswerVO);
            polyvVideoView.seekTo(seekTime);
            polyvVideoView.start();
            mQuestionList.remove(0);
        } else {
            if (nowQuestion.getWrongTime() < 0) {
                // With no rewind point this seeks to the show time but does not call start.
                polyvVideoView.seekTo(seekTime);
            } else {
                // Wrong time is in seconds here, e.g. 30 becomes a seek to 30000 ms before
                // playback resumes.
                polyvVideoView.seekTo(nowQuestion.getWrongTime() * 1000);
                polyvVideoView.start();
            }
        }
    }
}
