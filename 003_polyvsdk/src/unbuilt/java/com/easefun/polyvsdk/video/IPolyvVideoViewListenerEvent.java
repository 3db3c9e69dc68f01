package com.easefun.polyvsdk.video;

import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnBufferingUpdateListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureClickListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLeftUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureRightUpListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeLeftListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureSwipeRightListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreloadPlayListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionAnswerTipsListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnQuestionOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器的监听事件
 */
public interface IPolyvVideoViewListenerEvent {
    // /////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////// IjkMediaPlayer的监听 ///////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnVideoPlayErrorListener}<br>
     * <br>
     * use {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)} instead
     */
    @Deprecated
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener);

    /**
     * set listener for {@link IPolyvOnVideoPlayErrorListener}<br>
     * <br>
     * use {@link #setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2)} instead
     */
    @Deprecated
    void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener onNewVideoPlayErrorListener);

    /**
     * Replacement for both deprecated overloads above, including the one spelled
     * setOnVideoPlayErrorLisener. To pass a plain null here, cast it to this type, because null
     * also fits the older overloads unless one interface extends the other.
     */
    void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2);

    /**
     * set listener for {@link IPolyvOnBufferingUpdateListener}<br>
     * <br>
     * use {@link #setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2)} instead
     */
    @Deprecated
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener onBufferingUpdateListener);

    /**
     * Preferred buffering setter: the deprecated Polyv overload and the deprecated
     * IMediaPlayer.OnBufferingUpdateListener overload at the end both point callers here. A bare
     * null argument needs a cast to pick this one.
     */
    void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener2);

    /**
     * set listener for {@link IPolyvOnPlayPauseListener}
     */
    void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener);

    /**
     * set listener for {@link IPolyvOnPreloadPlayListener}
     */
    void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener listener);

    /**
     * set listener for {@link IPolyvOnVideoStatusListener}
     */
    void setOnVideoStatusListener(IPolyvOnVideoStatusListener listener);

    // /////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////// IjkMediaPlayer的监听 //////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnCompletionListener}<br>
     * <br>
     * use {@link #setOnCompletionListener(IPolyvOnCompletionListener2)} instead
     */
    @Deprecated
    void setOnCompletionListener(IPolyvOnCompletionListener listener);

    /**
     * Preferred completion setter: it has three overloads. The older Polyv one and the
     * IMediaPlayer.OnCompletionListener one are deprecated in favour of this. Cast a null argument
     * to this type to avoid an ambiguous call.
     */
    void setOnCompletionListener(IPolyvOnCompletionListener2 listener2);

    /**
     * set listener for {@link IPolyvOnPreparedListener}<br>
     * <br>
     * use {@link #setOnPreparedListener(IPolyvOnPreparedListener2)} instead
     */
    @Deprecated
    void setOnPreparedListener(IPolyvOnPreparedListener listener);

    /**
     * Preferred prepared setter. Both the older Polyv overload and the
     * IMediaPlayer.OnPreparedListener overload below are deprecated and point here. A plain null
     * matches all three unless the types are related, so cast it.
     */
    void setOnPreparedListener(IPolyvOnPreparedListener2 listener2);

    /**
     * set listener for {@link IPolyvOnErrorListener}<br>
     * <br>
     * use {@link #setOnErrorListener(IPolyvOnErrorListener2)} instead
     */
    @Deprecated
    void setOnErrorListener(IPolyvOnErrorListener listener);

    /**
     * Preferred error setter. The older Polyv overload and the IMediaPlayer.OnErrorListener
     * overload are deprecated in favour of this. A bare null needs a cast here, since it fits
     * every overload.
     */
    void setOnErrorListener(IPolyvOnErrorListener2 listener2);

    /**
     * set listener for {@link IPolyvOnInfoListener}<br>
     * <br>
     * use {@link #setOnInfoListener(IPolyvOnInfoListener2)} instead
     */
    @Deprecated
    void setOnInfoListener(IPolyvOnInfoListener listener);

    /**
     * Preferred info setter, with the same three-overload layout as completion and error. The
     * IMediaPlayer.OnInfoListener variant is the deprecated one that points here.
     */
    void setOnInfoListener(IPolyvOnInfoListener2 listener2);

    /**
     * set listener for {@link IPolyvOnSeekCompleteListener}<br>
     * <br>
     * use {@link #setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2)} instead
     */
    @Deprecated
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener listener);

    /**
     * Preferred seek-complete setter. Unlike completion or info, there is no IMediaPlayer
     * overload, only the deprecated Polyv one above.
     */
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 listener2);

    /**
     * set listener for {@link IPolyvOnVideoSizeChangedListener}<br>
     * <br>
     * use {@link #setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2)} instead
     */
    @Deprecated
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener onVideoSizeChangedListener);

    /**
     * Preferred size-change setter. It has only two overloads: this one and the deprecated
     * IPolyvOnVideoSizeChangedListener one above.
     */
    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener2);

    // /////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// 广告的监听 //////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnAdvertisementOutListener}<br>
     * <br>
     * use {@link #setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2)} instead
     */
    @Deprecated
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener);

    /**
     * Preferred advertisement-out setter. The deprecated overload above names this one as its
     * replacement. Cast a null argument to pick between them.
     */
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener2);

    /**
     * set listener for {@link IPolyvOnAdvertisementCountDownListener}
     */
    void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener);

    /**
     * set listener for {@link IPolyvOnAdvertisementEventListener}<br>
     * <br>
     * use {@link #setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2)} instead
     */
    @Deprecated
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener listener);

    /**
     * Preferred advertisement-event setter. The countdown listener above has a single overload and
     * no replacement.
     */
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 listener2);

    // /////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// 试看的监听 ////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnTeaserOutListener}
     */
    void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener);

    /**
     * set listener for {@link IPolyvOnTeaserCountDownListener}
     */
    void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener);

    // /////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// 习题的监听 ////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnQuestionOutListener}<br>
     * <br>
     * use {@link #setOnQuestionOutListener(IPolyvOnQuestionOutListener2)} instead
     */
    @Deprecated
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener listener);

    /**
     * Preferred question-out setter. The answer-tips setter below has only one form.
     */
    void setOnQuestionOutListener(IPolyvOnQuestionOutListener2 listener2);

    /**
     * set listener for {@link IPolyvOnQuestionAnswerTipsListener }
     */
    void setOnQuestionAnswerTipsListener(IPolyvOnQuestionAnswerTipsListener listener);

    // /////////////////////////////////////////////////////////////////////////////////
    // //////////////////////////////// 字幕的监听 ////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnVideoSRTListener }<br>
     */
    void setOnVideoSRTListener(IPolyvOnVideoSRTListener srtListener);

    // /////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////// 手势监听 ///////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////
    /**
     * set listener for {@link IPolyvOnGestureLeftUpListener }<br>
     */
    void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener listener);

    /**
     * set listener for {@link IPolyvOnGestureLeftDownListener }<br>
     */
    void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener listener);

    /**
     * set listener for {@link IPolyvOnGestureRightUpListener }<br>
     */
    void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener listener);

    /**
     * set listener for {@link IPolyvOnGestureRightDownListener }<br>
     */
    void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener listener);

    /**
     * set listener for {@link IPolyvOnGestureSwipeLeftListener }<br>
     */
    void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener listener);

    /**
     * set listener for {@link IPolyvOnGestureSwipeRightListener }<br>
     */
    void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener listener);

    /**
     * set listener for {@link IPolyvOnGestureClickListener }<br>
     */
    void setOnGestureClickListener(IPolyvOnGestureClickListener listener);

    // /////////////////////////////////////////////////////////////////////////////////
    // /////////////////////// IMediaPlayer的监听，不建议使用 //////////////////////
    // /////////////////////////////////////////////////////////////////////////////////

    /**
     * 尽量使用 {@link #setOnCompletionListener(IPolyvOnCompletionListener2)}
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    /**
     * 尽量使用 {@link #setOnErrorListener(IPolyvOnErrorListener2)}
     */
    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    /**
     * 尽量使用 {@link #setOnInfoListener(IPolyvOnInfoListener2)}
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * 尽量使用 {@link #setOnPreparedListener(IPolyvOnPreparedListener2)}
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    /**
     * 尽量使用 {@link #setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2)}
     */
    @Deprecated
    void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener listener);
}
