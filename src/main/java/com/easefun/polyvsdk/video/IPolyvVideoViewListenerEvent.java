/*
 * Declares the listener-registration side of the video view, with one setter per event. The events
 * cover buffering, prepare, completion, errors, info, seeking, size changes, ads, teasers,
 * questions, subtitles, gestures, mode change, timeouts, PPT status, position polling and token
 * requests. Many events have an older listener type and a newer one suffixed 2, registered through
 * overloaded setters of the same name where the older form is @Deprecated. A further group of
 * @Deprecated setters accepts raw IMediaPlayer listeners instead of the Polyv-typed ones.
 */
package com.easefun.polyvsdk.video;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnChangeModeListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnExceptionCompletedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureDoubleClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGetCurrentPositionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGetVideoJsonTimeListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPPTStatusListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreloadPlayListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekStartListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayeErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener;
import com.easefun.polyvsdk.vo.listener.IPLVVideoTokenRequestListener;

public interface IPolyvVideoViewListenerEvent {
    /**
     * The old and 2-suffixed listener overloads share one setter name. Passing the 2 type selects
     * the non-deprecated overload.
     */
    @Deprecated
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener listener);

    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 listener);

    void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener);

    void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener listener);

    /**
     * Two deprecated setters under different names take IPolyvOnVideoPlayErrorListener, and the
     * non-deprecated setter takes IPolyvOnVideoPlayErrorListener2.
     */
    @Deprecated
    void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener listener);

    @Deprecated
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener listener);

    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 listener);

    void setOnVideoStatusListener(IPolyvOnVideoStatusListener listener);

    /**
     * This name and its IPolyvOnVideoPlayeErrorListener type are separate from the video play
     * error setters above.
     */
    void setOnVideoPlayerErrorListener(IPolyvOnVideoPlayeErrorListener listener);

    /**
     * Prepared, completion, info and buffering each pair a deprecated setter with a 2-typed one.
     * Each also has a deprecated IMediaPlayer form further down.
     */
    @Deprecated
    void setOnCompletionListener(IPolyvOnCompletionListener listener);

    void setOnCompletionListener(IPolyvOnCompletionListener2 listener);

    @Deprecated
    void setOnPreparedListener(IPolyvOnPreparedListener listener);

    void setOnPreparedListener(IPolyvOnPreparedListener2 listener);

    /**
     * Both error listener overloads are deprecated, unlike the other pairs where the 2 form is the
     * non-deprecated one.
     */
    @Deprecated
    void setOnErrorListener(IPolyvOnErrorListener listener);

    @Deprecated
    void setOnErrorListener(IPolyvOnErrorListener2 listener);

    @Deprecated
    void setOnInfoListener(IPolyvOnInfoListener listener);

    void setOnInfoListener(IPolyvOnInfoListener2 listener);

    /**
     * Seek start has a single listener type, while seek completion has the old and 2 pair.
     */
    void setOnSeekStartListener(IPolyvOnSeekStartListener listener);

    @Deprecated
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener listener);

    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 listener);

    @Deprecated
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener listener);

    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 listener);

    /**
     * The ad out and ad event setters come in old and 2 forms, while the ad countdown has a single
     * listener type. The teaser out and countdown setters also each take a single type.
     */
    @Deprecated
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener);

    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener);

    void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener);

    @Deprecated
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener listener);

    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 listener);

    void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener);

    void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener);

    /**
     * Both question out overloads and the answer tips setter are deprecated. setOnQuestionListener
     * is the non-deprecated question setter.
     */
    @Deprecated
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener listener);

    @Deprecated
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 listener);

    @Deprecated
    void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener);

    void setOnQuestionListener(IPolyvOnQuestionListener listener);

    void setOnVideoSRTListener(IPolyvOnVideoSRTListener listener);

    void setOnVideoSRTPreparedListener(IPolyvOnVideoSRTPreparedListener listener);

    /**
     * There are eight gesture setters, each with its own listener type: left up and down, right up
     * and down, swipe left and right, click and double click.
     */
    void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener listener);

    void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener listener);

    void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener listener);

    void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener listener);

    void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener listener);

    void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener listener);

    void setOnGestureClickListener(IPolyvOnGestureClickListener listener);

    void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener listener);

    /**
     * These deprecated setters take raw IMediaPlayer listeners and overload the Polyv-typed
     * setters of the same names declared above.
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    @Deprecated
    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);

    void setOnChangeModeListener(IPolyvOnChangeModeListener listener);

    void setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener listener);

    @Deprecated
    void setOnExceptionCompletedListener(IPolyvOnExceptionCompletedListener listener);

    void setOnGetVideoJsonTimeListener(IPolyvOnGetVideoJsonTimeListener listener);

    void setOnPPTStatusListener(IPolyvOnPPTStatusListener listener);

    void setOnGetCurrentPositionListener(IPolyvOnGetCurrentPositionListener listener);

    /**
     * The interval overload puts a long before the listener, and the other form takes the listener
     * alone.
     */
    void setOnGetCurrentPositionListener(long interval, IPolyvOnGetCurrentPositionListener listener);

    void setVideoTokenRequestListener(IPLVVideoTokenRequestListener listener);
}
