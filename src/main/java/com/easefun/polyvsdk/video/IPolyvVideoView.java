/*
 * Declares the full control surface of the video view, built on
 * PolyvBaseMediaController.MediaPlayerControl. A video is chosen by vid, optionally with a bit
 * rate, a local-only flag, a strategy and a viewer id. During playback the view can switch mode,
 * bit rate, level and route, report play state and watch-time counters, and toggle teaser, ads,
 * questions, subtitles, marquee, preload and PPT layouts. Most calls come in overload families
 * where the shorter forms leave out the bit rate, local flag, force flag or seek position.
 * Deprecated StudentId, ViewLogParam and old-spelling variants sit beside their non-deprecated
 * counterparts.
 */
package com.easefun.polyvsdk.video;

import android.app.Activity;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.live.chat.IPolyvPPTView;
import com.easefun.polyvsdk.live.video.PolyvPlaybackParam;
import com.easefun.polyvsdk.marquee.PolyvMarqueeItem;
import com.easefun.polyvsdk.marquee.PolyvMarqueeView;
import com.easefun.polyvsdk.question.PolyvQuestionDoneAction;
import com.easefun.polyvsdk.video.auxiliary.PolyvAuxiliaryVideoView;
import com.easefun.polyvsdk.video.option.PLVPlayerExtraOption;
import com.easefun.polyvsdk.vo.PolyvPlayStatusVO;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPolyvVideoView extends PolyvBaseMediaController.MediaPlayerControl {
    /**
     * Each deprecated setVidWithStudentId overload has a setVidWithViewerId twin with the same
     * parameter list, so moving over only means renaming the call.
     */
    @Deprecated
    void setVidWithStudentId(@NonNull String vid, @NonNull String studentId);

    void setVidWithViewerId(@NonNull String vid, @NonNull String viewerId);

    /**
     * The setVid overloads add a boolean isMustFromLocal, an int bitRate, or both in that order.
     * They mirror the WithViewerId family without the viewer id.
     */
    void setVid(@NonNull String vid);

    @Deprecated
    void setVidWithStudentId(@NonNull String vid, boolean isMustFromLocal, @NonNull String studentId);

    void setVidWithViewerId(@NonNull String vid, boolean isMustFromLocal, @NonNull String viewerId);

    void setVid(@NonNull String vid, boolean isMustFromLocal);

    @Deprecated
    void setVidWithStudentId(@NonNull String vid, int bitRate, @NonNull String studentId);

    void setVidWithViewerId(@NonNull String vid, int bitRate, @NonNull String viewerId);

    void setVid(@NonNull String vid, int bitRate);

    @Deprecated
    void setVidWithStudentId(@NonNull String vid, int bitRate, boolean isMustFromLocal, @NonNull String studentId);

    void setVidWithViewerId(@NonNull String vid, int bitRate, boolean isMustFromLocal, @NonNull String viewerId);

    void setVid(@NonNull String vid, int bitRate, boolean isMustFromLocal);

    /**
     * The strategy variants take an int strategy where the setVid family takes isMustFromLocal,
     * and they keep the same StudentId and ViewerId split.
     */
    @Deprecated
    void setVidByStrategyWithStudentId(@NonNull String vid, int strategy, @NonNull String studentId);

    void setVidByStrategyWithViewerId(@NonNull String vid, int strategy, @NonNull String viewerId);

    void setVidByStrategy(String vid, int strategy);

    @Deprecated
    void setVidByStrategyWithStudentId(String vid, int bitRate, int strategy, String studentId);

    void setVidByStrategyWithViewerId(String vid, int bitRate, int strategy, String viewerId);

    void setVidByStrategy(String vid, int bitRate, int strategy);

    /**
     * The PPT setters follow the setVid shape with bitRate and isMustFromLocal, and setPPTVideoURI
     * gives a Uri-based alternative.
     */
    @Deprecated
    void setPPTVidWithStudentId(@NonNull String vid, int bitRate, boolean isMustFromLocal, @NonNull String studentId);

    void setPPTVidWithViewerId(@NonNull String vid, int bitRate, boolean isMustFromLocal, @NonNull String viewerId);

    void setPPTVid(@NonNull String vid, int bitRate, boolean isMustFromLocal);

    void setPPTVideoURI(@NonNull Uri uri);

    void PPTLiveLayoutChange();

    void PPTLiveLayoutResume();

    boolean onPPTLiveTranTouchEvent(MotionEvent event, int type);

    void setPPTLiveDrawView(IPolyvPPTView pptView, boolean enable);

    boolean isPPTResume();

    void setPPTStatus(boolean status);

    void setVideoPath(String path, Map<String, String> headers);

    /**
     * These are the deprecated single-argument forms of the load and buffer timeout setters. Their
     * replacements add an explicit enable flag before the seconds value.
     */
    @Deprecated
    void setLoadTimeoutSecond(int second);

    void setLoadTimeoutSecond(boolean enable, int second);

    @Deprecated
    void setBufferTimeoutSecond(int second);

    void setBufferTimeoutSecond(boolean enable, int second);

    @Deprecated
    void setMarqueeView(PolyvMarqueeView marqueeView, PolyvMarqueeItem marqueeItem);

    void setOpenMarquee(boolean open);

    void setPlackbackParam(PolyvPlaybackParam playbackParam);

    /**
     * The two-argument form adds a changeNow flag that the single-argument form lacks.
     */
    void setPriorityMode(String mode);

    void setPriorityMode(String mode, boolean changeNow);

    String getCurrentMode();

    String getPriorityMode();

    void enableLocalViewLog(boolean enable);

    String getPlayId();

    void changeMode(String mode);

    void changeMode(String mode, int seekPosition);

    String getCurrentPlayPath();

    @Deprecated
    String getPlayPathWithBitRate(int bitRate);

    void getPlayPathWithBitRateAsync(int bitRate, @NonNull PolyvVideoView.Consumer<String> consumer);

    @Deprecated
    void clearGestureInfo();

    boolean canShowControllerToPPTPlayback();

    @Nullable
    String getCurrentVid();

    @Nullable
    String getCurrentVideoId();

    int getBitRate();

    @Nullable
    PolyvVideoVO getVideo();

    int getLevel();

    void disableScreenCAP(Activity activity, boolean disable);

    boolean isDisableScreenCAP();

    /**
     * There are three time counters, and each has a clear method at the end of this interface:
     * clearWatchTimeDuration, clearVideoContentPlayedTime and clearStayTimeDuration.
     */
    int getWatchTimeDuration();

    int getVideoContentPlayedTime();

    int getStayTimeDuration();

    boolean isLocalPlay();

    @Deprecated
    boolean isPlayStageMain();

    /**
     * changeRoute returns a boolean. getRouteCount and getCurrentRoute give the count and current
     * value, which callers can check before calling it.
     */
    boolean changeRoute(int route);

    int getRouteCount();

    int getCurrentRoute();

    /**
     * Video and audio seek types are separate int settings, each with its own getter.
     */
    void setSeekType(int seekType);

    int getSeekType();

    void setAudioSeekType(int audioSeekType);

    int getAudioSeekType();

    void setPlayerExtraOption(@NonNull PLVPlayerExtraOption option, String value);

    PolyvPlayStatusVO getRealPlayStatus();

    void setPPTEnabled(boolean enabled);

    boolean isPPTEnabled();

    /**
     * changeBitRate and switchLevel return a boolean and come in plain, force-flag and int
     * seekPosition overloads. changeMode returns nothing and has only the seekPosition overload.
     */
    boolean changeBitRate(int bitRate);

    boolean changeBitRate(int bitRate, boolean force);

    boolean changeBitRate(int bitRate, int seekPosition);

    boolean switchLevel(int level);

    boolean switchLevel(int level, boolean force);

    boolean switchLevel(int level, int seekPosition);

    boolean isPreparedState();

    boolean isPlayState();

    boolean isPlayState(boolean strict);

    boolean isInPlaybackState();

    /**
     * isPausState is the deprecated spelling; isPauseState is the non-deprecated query.
     */
    @Deprecated
    boolean isPausState();

    boolean isPauseState();

    boolean isBufferState();

    boolean isCompletedState();

    boolean isExceptionCompleted();

    void onActivityResume();

    boolean onActivityStop();

    void setMaxCacheDuration(int duration);

    /**
     * The deprecated viewer id, viewer name and ViewLogParam1 to ViewLogParam5 accessors remain
     * next to getViewerParam and setViewerParam, which form the non-deprecated pair.
     */
    @Deprecated
    String getViewerId();

    @Deprecated
    void setViewerId(String viewerId);

    @Deprecated
    String getViewerName();

    @Deprecated
    void setViewerName(String viewerName);

    String getViewerParam();

    void setViewerParam(String viewerParam);

    @Deprecated
    String getViewLogParam1();

    @Deprecated
    void setViewLogParam1(String param);

    @Deprecated
    String getViewLogParam2();

    @Deprecated
    void setViewLogParam2(String param);

    @Deprecated
    String getViewLogParam3();

    @Deprecated
    void setViewLogParam3(String param);

    @Deprecated
    String getViewLogParam4();

    @Deprecated
    void setViewLogParam4(String param);

    @Deprecated
    String getViewLogParam5();

    @Deprecated
    void setViewLogParam5(String param);

    boolean isOpenSound();

    void openSound();

    void closeSound();

    void setVolume(int volume);

    int getVolume();

    /**
     * Brightness can be set through a boolean-returning form or through an Activity form that
     * returns nothing. The getter also has an Activity overload.
     */
    boolean setBrightness(int brightness);

    void setBrightness(Activity activity, int brightness);

    int getBrightness();

    int getBrightness(Activity activity);

    boolean canStart();

    @Deprecated
    void setStartOnPrepared(boolean start);

    @Deprecated
    boolean isStartOnPrepared();

    void setMaxBuffer(long maxBuffer);

    void setMaxCacheSize(long maxCacheSize);

    void setMinCacheFrame(int minCacheFrame);

    boolean setAspectRatio(int aspectRatio);

    int getAspectRatio();

    void setPlayerBufferingIndicator(@NonNull View indicator);

    @Deprecated
    void setMediaBufferingIndicator(@NonNull View indicator);

    void setAuxiliaryVideoView(PolyvAuxiliaryVideoView auxiliaryVideoView);

    PolyvAuxiliaryVideoView getAuxiliaryVideoView();

    /**
     * A second setMediaController overload further down takes the ijk IMediaController and is
     * deprecated. getMediaController returns only the PolyvBaseMediaController type.
     */
    void setMediaController(PolyvBaseMediaController controller);

    PolyvBaseMediaController getMediaController();

    void setOpenTeaser(boolean open);

    /**
     * Unlike the void setOpen* toggles around it, this setter returns a boolean.
     */
    boolean setCustomTeaser(String url, int duration);

    void setOpenAd(boolean open);

    void setOpenQuestion(boolean open);

    void setOpenTeaserWhenLocalPlay(boolean open);

    void setShouldPlayAdBeforeContinue(boolean shouldPlay);

    void setOpenSRT(boolean open);

    void setAutoContinue(boolean autoContinue);

    void setAutoPlay(boolean autoPlay);

    boolean isOpenPreload();

    void setOpenPreload(boolean open);

    /**
     * Preload can be switched on with or without an explicit bit rate, and isOpenPreload reads the
     * flag back.
     */
    void setOpenPreload(boolean open, int bitRate);

    /**
     * Both overdue times are given as separate hour, minute and second ints rather than as one
     * duration.
     */
    void setQuestionOverdueTime(int hour, int minute, int second);

    void setQuestionAnswerOverdueTime(int hour, int minute, int second);

    void release();

    void destroy();

    boolean changeSRT(@NonNull String key);

    void changeSRTMode(boolean enable);

    @Nullable
    String getCurrSRTKey();

    @Deprecated
    void answerQuestion(boolean correct, String answer);

    @Deprecated
    void answerQuestion();

    @Deprecated
    void answerQuestion(@NonNull List<Integer> answers);

    void answerQuestion2(@NonNull List<Integer> answers);

    @Deprecated
    void answerQuestionFault();

    @Deprecated
    void skipQuestion();

    void skipQuestion2();

    /**
     * The action int is limited by the PolyvQuestionDoneAction.DoneAction annotation.
     */
    void doneQuestion(@PolyvQuestionDoneAction.DoneAction int action);

    void insertQuestion(@NonNull PolyvQuestionVO question);

    void changeQuestion(int position, @Nullable ArrayList<PolyvQuestionVO> questions);

    GestureDetector getGestureDetector();

    boolean getNeedGestureDetector();

    void setNeedGestureDetector(boolean need);

    @Deprecated
    void playNext();

    @Deprecated
    void setUserAgent(String userAgent);

    @Deprecated
    void setVideoLayout(int layout);

    @Deprecated
    void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController controller);

    long getTcpSpeed();

    /**
     * This pause overload carries two flags: whether the call comes from the user, and whether to
     * abandon audio focus. The audio focus listener setter follows it.
     */
    void pause(boolean isFromUser, boolean isAbandonFocus);

    void setOnAudioFocusChangeListener(PolyvVideoView.OnAudioFocusChangeListener listener);

    /**
     * The start position is a long, while the seek positions passed to changeMode, changeBitRate
     * and switchLevel are ints.
     */
    void setSeekAtStart(long position);

    void clearVideoContentPlayedTime();

    void clearStayTimeDuration();

    void clearWatchTimeDuration();
}
