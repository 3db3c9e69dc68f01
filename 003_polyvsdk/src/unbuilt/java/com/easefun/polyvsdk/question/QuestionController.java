/*
 * Drives in-video quiz questions for one PolyvVideoView. prepareQuestions or loadPendingQuestions
 * builds pendingQuestions from the local question cache or a network request, leaving out
 * questions whose examId already has a stored answer record. scheduleNextQuestion then watches the
 * head of that list and, when its time is reached, pauses playback and raises an out event. The
 * submit, wrong-answer and continue methods act on that same head question: they write an answer
 * record, seek, usually resume, and remove the question once it is settled; scheduleNextQuestion
 * then has to be called again for the next one. Timer work runs on a Timer thread, and listener
 * callbacks are posted to the main looper.
 */
package com.easefun.polyvsdk.question;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.easefun.polyvsdk.PolyvQOSAnalytics;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.QuestionVO;
import com.easefun.polyvsdk.database.a.QuestionAnswerStore;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.vo.PolyvQuestionAnswerVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class QuestionController {
    private static final String TAG = QuestionController.class.getSimpleName();
    private PolyvVideoView videoView;

    /* 问答配置 */
    // 是否开启问答
    private boolean questionEnabled = false;
    // 问答过期时间
    private int questionOverdueHours = 0, questionOverdueMinutes = 1, questionOverdueSeconds = 0;
    // 答后答案过期时间
    private int afterAnswerHours = 0, afterAnswerMinutes = 7, afterAnswerSeconds = 0;

    /* 问答监听器 */
    // 问答暂停监听器（视频暂停）
    private IPolyvOnQuestionOutListener outListener = null;
    /**
     * Second kind of out listener: it receives the PolyvQuestionVO itself. Either this or
     * outListener on its own is enough for scheduling to run.
     */
    private IPolyvOnQuestionOutListener2 outListener2 = null;
    // 答案提示监听器
    private IPolyvOnQuestionAnswerTipsListener answerTipsListener = null;
    // 播放失败监听器（IjkPlayer）
    private IPolyvOnVideoPlayErrorListener playErrorListener = null;
    private IPolyvOnVideoPlayErrorListener2 playErrorListener2 = null;

    // 待答题列表（需要排除掉答过的题、或者设置为答后跳过）
    private List<PolyvQuestionVO> pendingQuestions = null;
    // 定时器
    private Timer timer = null;
    /**
     * Only the latest task is kept, because each scheduleNextQuestion cancels it before deciding
     * again.
     */
    private TimerTask timerTask = null;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even when notifyOut is
     * reached from the Timer thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public QuestionController(PolyvVideoView videoView) {
        this.videoView = videoView;
    }

    public void clearPendingQuestions() {
        pendingQuestions = null;
    }

    /**
     * 加载数据库中的（未答题）问答列表缓存
     */
    public void loadPendingQuestions(PolyvVideoVO videoPoJo) {
        if (videoPoJo == null) {
            return;
        }
        // Unlike prepareQuestions, this path never calls the network and never purges overdue
        // questions; it uses whatever the question cache holds, so an empty cache gives an empty
        // pending list.
        if (!questionEnabled || !videoPoJo.isInteractiveVideo()) {
            return;
        }

        QuestionDatabaseService questionService = PolyvSDKClient.getInstance().getQuestionDBService();
        List<PolyvQuestionVO> dbQuestions = questionService.listQuestion(videoPoJo.getVid());
        QuestionAnswerStore questionAnswerService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        // 已答过的的问答不在问答列表中
        questionAnswerService.deleteOverdue(afterAnswerHours, afterAnswerMinutes, afterAnswerSeconds); // 清除过期的答案记录
        // Overdue answer records were purged just above, so only answers still inside the
        // after-answer window (default 0h7m0s) hide their questions.
        List<PolyvQuestionAnswerVO> answers = questionAnswerService.queryByVid(videoPoJo.getVid());
        List<PolyvQuestionVO> list = new ArrayList<>();
        // Questions are matched to answers by examId in a nested scan. The order from listQuestion
        // is kept, and scheduling only ever looks at index 0.
        for (PolyvQuestionVO question : dbQuestions) {
            boolean doIt = false;
            for (PolyvQuestionAnswerVO answer : answers) {
                if (question.getExamId().equals(answer.getExamId())) {
                    doIt = true;
                    break;
                }
            }
            if (!doIt) {
                list.add(question);
            }
        }
        pendingQuestions = list;
    }

    /**
     * 准备问答，请求问答接口，或读取数据库中的问答列表缓存
     */
    public boolean prepareQuestions(@NonNull String videoType, @NonNull PolyvVideoVO videoPoJo) {
        // Returns false only for a null video or a failed network fetch. When questions are
        // disabled or the video is not interactive, it returns true and leaves pendingQuestions as
        // it was.
        if (videoPoJo == null) {
            return false;
        }
        if (!questionEnabled) {
            return true;
        }
        if (!videoPoJo.isInteractiveVideo()) {
            return true;
        }
        QuestionDatabaseService questionService = PolyvSDKClient.getInstance().getQuestionDBService();
        List<PolyvQuestionVO> dbQuestions = null;
        // If all three overdue parts are zero or less, the cache is off and a request is made
        // every time. With the default 0h1m0s, questions older than the window are deleted first
        // and the rest for this vid are read.
        if (questionOverdueHours <= 0 && questionOverdueMinutes <= 0 && questionOverdueSeconds <= 0) {
            dbQuestions = new ArrayList<>(0);
        } else {
            questionService.deleteOverdueQuestion(questionOverdueHours, questionOverdueMinutes, questionOverdueSeconds); // 清除过期的question记录
            dbQuestions = questionService.listQuestion(videoPoJo.getVid());
        }
        if (dbQuestions.isEmpty()) { // 数据库没有数据, 则请求接口产生数据
            ArrayList<String> logTags = new ArrayList<>();
            ArrayList<String> logMessages=new ArrayList<>();
            // Log tags and messages from every attempt are collected here, so they can be written
            // to the log file if the request fails.
            dbQuestions = requestQuestions(videoPoJo.getVid(), logTags, logMessages);
            if (dbQuestions == null) { // 问答请求失败，问答和视频都算失败吧～
                Log.e(TAG, "问答错误");
                PolyvQOSAnalytics.error(videoType, videoPoJo.getVid(), "video_type_question_error", "", "", "", "", PolyvQOSAnalytics.getQOSAnalyticsParam());
                // 问答失败，视频播放也失败了。这里通知错误，不判断视频是不是播放成功了。
                reportPlayError(30012, videoType, videoPoJo.getVid(), logTags, logMessages);
                // On failure it hides the buffering indicator and returns false; pendingQuestions
                // keeps its previous value.
                videoView.setPlayerBufferingViewVisibility(View.GONE);
                return false;
            } else {
                // A successful fetch is stored, so later prepares within the overdue window can
                // skip the request.
                questionService.insertQuestionList(dbQuestions);
            }
        }
        // 已答过的的问答不在问答列表中
        QuestionAnswerStore questionAnswerService = PolyvSDKClient.getInstance().getQuestionAnswerDBService();
        List<PolyvQuestionAnswerVO> answers = null;
        // Same rule for answer records: if all three after-answer parts are zero or less, stored
        // answers are ignored and every question stays pending.
        if (afterAnswerHours <= 0 && afterAnswerMinutes <= 0 && afterAnswerSeconds <= 0) {
            answers = new ArrayList<>(0);
        } else {
            questionAnswerService.deleteOverdue(afterAnswerHours, afterAnswerMinutes, afterAnswerSeconds); // 清除过期的Answer记录
            answers = questionAnswerService.queryByVid(videoPoJo.getVid());
        }
        if (answers.isEmpty()) {
            this.pendingQuestions = dbQuestions;
        } else {
            List<PolyvQuestionVO> dstQuestions = new ArrayList<>();
            for (PolyvQuestionVO question : dbQuestions) {
                boolean doIt = false;
                for (PolyvQuestionAnswerVO answer : answers) {
                    if (question.getExamId().equals(answer.getExamId())) {
                        doIt = true;
                        break;
                    }
                }
                if (!doIt) {
                    dstQuestions.add(question);
                }
            }
            this.pendingQuestions = dstQuestions;
        }
        return true;
    }

    /**
     * 失败返回null，成功返回问答列表
     */
    private List<PolyvQuestionVO> requestQuestions(String vid, ArrayList<String> logTags, ArrayList<String> logMessages) {
        List<PolyvQuestionVO> questionList = null;
        // Makes up to three attempts, each with two 10000 ms timeouts. An empty body or a
        // JSONException moves on to the next attempt, and the loop stops at the first non-null
        // parse result.
        for (int i = 0; i < 3; i++) {
            String url = "http://v.vod.example/uc/exam/get?vid=" + vid;
            String json = PolyvSDKUtil.getUrl2String(url, 10 * 1000, 10 * 1000, logTags, logMessages);
            if (!TextUtils.isEmpty(json)) {
                try {
                    questionList = PolyvQuestionVO.formatQuestion(json, false);
                } catch (JSONException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                if (questionList != null) {
                    break;
                }
            }
        }
        // Null means all three attempts failed; a parsed but empty list counts as success.
        return questionList;
    }

    /**
     * 调度下一道题（设置定时器）
     * 1.定时器时间->题目的时分秒
     * 2.视频暂停
     * 3.发送出题事件
     */
    public synchronized void scheduleNextQuestion() {
        // Cancelling first means each call replaces any earlier wait, so calling this again after
        // a seek recomputes from the new position.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if(!hasOutListener()){
            return;
        }
        if (!questionEnabled) {
            return;
        }
        // Created lazily because stopTimer cancels and nulls it, and a cancelled java.util.Timer
        // rejects new tasks.
        if (timer == null) {
            timer = new Timer();
        }
        if (pendingQuestions != null && !pendingQuestions.isEmpty()) {
            PolyvQuestionVO question = pendingQuestions.get(0);
            int time = PolyvSDKUtil.formatToSecond(question.getHours(), question.getMinutes(),
                    question.getSeconds()); // 返回视频的某一时刻总秒数
            // Milliseconds are truncated to seconds, so 85900 ms counts as 85, while a question at
            // 0h1m30s counts as 90.
            int currentTime = videoView.getCurrentPosition() / 1000;
            // 当前播放时间在设置题目时间之前
            if (currentTime < time) {
                // 定时器剩余 <= 1s，直接执行
                if (time - currentTime <= 1) {
                    // When the question is one second or less ahead (question at 90 s, position 89
                    // s), it is raised now rather than waited for.
                    videoView.pause(true);
                    notifyOut(question);
                } else { // 调度下一道题
                    // The task does not raise the question itself; it re-enters this method, which
                    // reads the position again and then either raises the question or waits again.
                    timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            scheduleNextQuestion();
                        }
                    };
                    timer.schedule(timerTask, time - currentTime); // 执行定时器
                }
            } else { // 当前播放时间在设置题目时间之后
                // At or past the question time, for example after a seek beyond it, the question
                // is raised at once. It stays at index 0 until an answer method removes it, so
                // another call here raises it again.
                videoView.pause(true);
                notifyOut(question);
            }
        }
    }

    /**
     * 不回答，等同于选中0
     */
    public void submitNoAnswer() {
        // An empty list only has an effect for type 1 questions; for other types, submitAnswer
        // returns at its empty check and the question stays pending.
        submitAnswer(new ArrayList<Integer>(0));
    }

    /**
     * 提交答案
     * 1.验证answer
     * 2.正确->保存数据库->跳转到题目时间点继续播放
     * 3.错误（有答案提示的情况）->发送答案提示事件
     * 4.错误（没有答案提示的情况）->执行答题错误跳转机制
     */
    public void submitAnswer(@NonNull List<Integer> answers) {
        if (pendingQuestions == null || pendingQuestions.size() == 0) { // 没问答或者问答全答完了
            return;
        }
        PolyvQuestionVO question = pendingQuestions.get(0);
        // Type 1 needs no answer check: a record with type 2 is stored, playback resumes from the
        // question time and the question is removed.
        if (question.getType() == 1) { // 看视频
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().insert(new PolyvQuestionAnswerVO(question.getVid(), question.getExamId(), 2));
            int time = PolyvSDKUtil.formatToSecond(question.getHours(), question.getMinutes(), question.getSeconds()) * 1000;
            videoView.seekTo(time);
            videoView.start();
            pendingQuestions.remove(0);
        } else {
            if (answers.isEmpty()) {
                return;
            }
            // 检查答的对不对
            List<QuestionVO.ChoicesVO> choicesList = question.getChoicesList();
            // Collects the positions of choices flagged with rightAnswer 1; flags 0,1,1 give [1,
            // 2].
            List<Integer> rightIndexs = new ArrayList<>();
            int count = 0;
            for (QuestionVO.ChoicesVO choices : choicesList) {
                if (choices.getRightAnswer() == 1) {
                    rightIndexs.add(count);
                }
                count++;
            }
            // An answer is correct when it has the same size as the right indices and contains
            // every one of them, in any order. With [1, 2], answers [2, 1] pass, [1] fails on
            // size, and [1, 1] fails because 2 is missing.
            boolean rightAnswerCorrect = rightIndexs.size() == answers.size();
            if (rightAnswerCorrect) {
                for (int i : rightIndexs) {
                    boolean contains = false;
                    for (int j : answers) {
                        if (j == i) {
                            contains = true;
                            break;
                        }
                    }
                    if (!contains) {
                        rightAnswerCorrect = false;
                        break;
                    }
                }
            }
            if (rightAnswerCorrect) { // 正确答案
                // 插入答案记录数据库
                PolyvSDKClient.getInstance().getQuestionAnswerDBService().insert(new PolyvQuestionAnswerVO(question.getVid(), question.getExamId(), 2));
                // The type 2 record was written just above, so a later prepare or load leaves this
                // question out while that record is unexpired.
                int time = PolyvSDKUtil.formatToSecond(question.getHours(), question.getMinutes(), question.getSeconds()) * 1000;
                videoView.seekTo(time);
                videoView.start();
                pendingQuestions.remove(0);
            } else {
                // 显示答案提示
                if (TextUtils.isEmpty(question.getAnswer())) {
                    // Tips are shown only when the question has answer text and a tips listener is
                    // set; otherwise the wrong-answer jump runs at once. When tips are shown, the
                    // question stays pending.
                    handleWrongAnswer();
                } else {
                    if (answerTipsListener == null) {
                        handleWrongAnswer();
                    } else {
                        notifyAnswerTips(question.getAnswer());
                    }
                }
            }
        }
    }

    /**
     * 答案错误处理
     * 可跳过的题，记录后跳过此题继续播放
     * 否则跳转到答错时间点（小于0时回到题目时间点）
     */
    public void handleWrongAnswer() {
        if (pendingQuestions == null || pendingQuestions.isEmpty()) {
            return;
        }
        PolyvQuestionVO question = pendingQuestions.get(0);
        int time = PolyvSDKUtil.formatToSecond(question.getHours(), question.getMinutes(), question.getSeconds()) * 1000;
        // A skippable question is recorded with type 3, playback resumes from the question time,
        // and the question is removed.
        if (question.isSkip()) { // 回答错误跳到下一道题
            PolyvSDKClient.getInstance().getQuestionAnswerDBService().insert(new PolyvQuestionAnswerVO(question.getVid(), question.getExamId(), 3));
            videoView.seekTo(time);
            videoView.start();
            pendingQuestions.remove(0);
        } else {
            // A negative wrong time only seeks back to the question time, without calling start;
            // the question stays at index 0.
            if (question.getWrongTime() < 0) { // 回到题目时间点
                videoView.seekTo(time);
            } else {
                // Otherwise playback jumps to wrongTime seconds (45 gives 45000 ms) and resumes.
                // The question is kept, so it is raised again when playback reaches its time.
                videoView.seekTo(question.getWrongTime() * 1000);
                videoView.start();
            }
        }
    }

    /**
     * 答完题后继续播放
     */
    public void continueAfterQuestion() {
        if (pendingQuestions == null || pendingQuestions.isEmpty()) {
            return;
        }
        // Removes the head, stores a record with type 1, then resumes from the question time.
        PolyvQuestionVO question = pendingQuestions.remove(0);
        PolyvSDKClient.getInstance().getQuestionAnswerDBService().insert(new PolyvQuestionAnswerVO(question.getVid(), question.getExamId(), 1));
        int time = PolyvSDKUtil.formatToSecond(question.getHours(), question.getMinutes(), question.getSeconds()) * 1000;
        videoView.seekTo(time);
        videoView.start();
    }

    public void setQuestionEnabled(boolean questionEnabled) {
        this.questionEnabled = questionEnabled;
    }

    /**
     * Read by the next prepareQuestions; setting all three to 0 or less turns the question cache
     * off.
     */
    public void setOverdueTime(int hours, int minutes, int seconds) {
        questionOverdueHours = hours;
        questionOverdueMinutes = minutes;
        questionOverdueSeconds = seconds;
    }

    /**
     * If all three are 0 or less, prepareQuestions ignores stored answers, but
     * loadPendingQuestions has no such check and always passes the values to deleteOverdue.
     */
    public void setAnswerTime(int hours, int minutes, int seconds) {
        afterAnswerHours = hours;
        afterAnswerMinutes = minutes;
        afterAnswerSeconds = seconds;
    }

    // region 监听器

    public void setOutListener(IPolyvOnQuestionOutListener listener) {
        this.outListener = listener;
    }

    public void setOutListener2(IPolyvOnQuestionOutListener2 listener) {
        this.outListener2 = listener;
    }

    public void setAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener) {
        this.answerTipsListener = listener;
    }

    public void setPlayErrorListener(IPolyvOnVideoPlayErrorListener listener) {
        this.playErrorListener = listener;
    }

    public void setPlayErrorListener2(IPolyvOnVideoPlayErrorListener2 listener) {
        this.playErrorListener2 = listener;
    }

    // endregion

    // region 消息通知

    /**
     * 通知出题，在主线程回调
     * 弹出问答
     */
    private void notifyOut(@NonNull final PolyvQuestionVO question) {
        // outListener2 is posted first and gets the original object; outListener gets the result
        // of copyToQuestion.
        notifyOutListener2(question);
        if (outListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again inside the runnable because release may null the listener
                    // between posting and running.
                    if (outListener != null) {
                        outListener.onOut(PolyvQuestionVO.copyToQuestion(question));
                    }
                }
            });
        }
    }

    private void notifyOutListener2(@NonNull final PolyvQuestionVO question) {
        if (outListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (outListener2 != null) {
                        outListener2.onOut(question);
                    }
                }
            });
        }
    }

    private void notifyAnswerTips(@NonNull final String answer) {
        if (answerTipsListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (answerTipsListener != null) {
                        answerTipsListener.onTips(answer);
                    }
                }
            });
        }
    }

    /**
     * 报告播放失败事件
     */
    private void reportPlayError(final int what, String vodType, String vid, List<String> logTags, List<String> logMessages) {
        // Both error listeners are posted to the main thread, while the logcat extraction runs on
        // the calling thread.
        notifyPlayError2(what);
        if (playErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playErrorListener != null) {
                        // The numeric code, such as 30012 for a failed question request, is mapped
                        // to an ErrorType for this listener, while playErrorListener2 gets the raw
                        // int.
                        playErrorListener.onVideoPlayError(new IjkVideoView.ErrorReason(IjkVideoView.ErrorReason.ErrorType.getErrorType(what)));
                    }
                }
            });
        }
        PolyvLogFile.extractLogcat2File(vodType, vid, logTags, logMessages);
    }

    private void notifyPlayError2(final int what) {
        if (playErrorListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playErrorListener2 != null) {
                        playErrorListener2.onVideoPlayError(what);
                    }
                }
            });
        }
    }

    private boolean hasOutListener() {
        return outListener != null || outListener2 != null;
    }

    // endregion

    public synchronized void stopTimer() {
        // Both are nulled so the next scheduleNextQuestion builds a fresh Timer.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Synchronized with scheduleNextQuestion, so a running schedule finishes before the view and
     * timer are dropped; call this last.
     */
    public synchronized void release() {
        stopTimer();
        videoView = null;
        outListener = null;
        outListener2 = null;
        answerTipsListener = null;
        playErrorListener = null;
        playErrorListener2 = null;
        clearPendingQuestions();
    }
}
