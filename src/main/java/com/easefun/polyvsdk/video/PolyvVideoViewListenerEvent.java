/*
 * Stores the callbacks of a video view and delivers player, error, gesture, PPT and status events
 * to them on the main thread. Each setter keeps one listener per slot and replaces any earlier
 * one. Each protected callOn method checks its slot and posts a Runnable to a Handler bound to the
 * main looper; that Runnable reads the slot again before calling it. Where a 2 counterpart exists,
 * the 2 listener is queued first and the listener that also takes the IMediaPlayer second. The
 * error paths also build a statistics record and hand it to PolyvLogFile for reporting.
 * clearListener and destroyHandler undo registration and discard queued work.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.po.ppt.PolyvPptInfo;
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
import com.easefun.polyvsdk.video.listener.IPolyvOnGestureLongTouchListener;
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
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekStartListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayeErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoTimeoutListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.listener.IPLVVideoTokenRequestListener;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsVideoPlay;

import java.util.List;

/**
 * Subclasses raise events through the protected callOn methods. The advertisement and teaser slots
 * have no dispatcher here, so subclasses read them through the protected getters and call them
 * directly.
 */
abstract class PolyvVideoViewListenerEvent extends PolyvForwardingIjkVideoView implements IPolyvVideoViewListenerEvent {

    /**
     * Built on Looper.getMainLooper in every constructor, so each posted callback runs on the UI
     * thread whatever thread raised the event. destroyHandler sets it to null.
     */
    private Handler handler;
    /**
     * Each slot holds at most one listener: a second registration overwrites the first, and
     * passing null empties the slot, so the matching dispatcher then does nothing. A listener
     * without a 2 suffix gets the IMediaPlayer wherever its dispatcher has one; its 2 counterpart
     * gets only the plain values.
     */
    private IPolyvOnBufferingUpdateListener onBufferingUpdateListener = null;
    private IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener2 = null;
    /**
     * One slot serves three dispatchers: play, pause and completion.
     */
    private IPolyvOnPlayPauseListener onPlayPauseListener = null;
    private IPolyvOnPreloadPlayListener onPreloadPlayListener = null;
    private IPolyvOnVideoStatusListener onVideoStatusListener = null;
    /**
     * Read only by callOnVideoPlayerErrorTipsListener, which passes Chinese and English tip texts
     * and a code. It is a separate slot from onVideoPlayErrorListener on the next line, which
     * receives an IjkVideoView.ErrorReason instead.
     */
    private IPolyvOnVideoPlayeErrorListener onVideoPlayerErrorListener = null;
    private IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener = null;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2 = null;
    private IPolyvOnCompletionListener onCompletionListener = null;
    private IPolyvOnCompletionListener2 onCompletionListener2 = null;
    private IPolyvOnPreparedListener onPreparedListener = null;
    private IPolyvOnPreparedListener2 onPreparedListener2 = null;
    private IPolyvOnErrorListener onErrorListener = null;
    private IPolyvOnErrorListener2 onErrorListener2 = null;
    private IPolyvOnInfoListener onInfoListener = null;
    private IPolyvOnInfoListener2 onInfoListener2 = null;
    /**
     * Has no 2 counterpart. Its dispatcher passes only the position before the seek.
     */
    private IPolyvOnSeekStartListener onSeekStartListener = null;
    private IPolyvOnSeekCompleteListener onSeekCompleteListener = null;
    private IPolyvOnSeekCompleteListener2 onSeekCompleteListener2 = null;
    private IPolyvOnVideoSizeChangedListener onVideoSizeChangedListener = null;
    private IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener2 = null;
    /**
     * Advertisement and teaser slots are written by their setters and read back through the
     * getters near the end of the class. Nothing in this class invokes them.
     */
    private IPolyvOnAdvertisementOutListener onAdvertisementOutListener = null;
    private IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener2 = null;
    
    private IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener = null;
    private IPolyvOnAdvertisementEventListener onAdvertisementEventListener = null;
    private IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener2 = null;
    private IPolyvOnTeaserOutListener onTeaserOutListener = null;
    private IPolyvOnTeaserCountDownListener onTeaserCountDownListener = null;
    /**
     * Receives the mode string that callOnChangeModeListener is given, unchanged.
     */
    private IPolyvOnChangeModeListener onChangeModeListener = null;
    private IPolyvOnVideoTimeoutListener onVideoTimeoutListener = null;
    private IPolyvOnVideoSRTPreparedListener onVideoSRTPreparedListener = null;
    private IPolyvOnExceptionCompletedListener onExceptionCompletedListener = null;
    /**
     * Shared by two dispatchers: callOnGetVideoJsonTime calls getTime, and
     * callOnGetVideoJsonTimeout calls timeout.
     */
    private IPolyvOnGetVideoJsonTimeListener onGetVideoJsonTimeListener = null;
    /**
     * Receives the video id, a has-PPT flag and a PolyvPptInfo from callOnPPTStatusListener.
     */
    private IPolyvOnPPTStatusListener onPPTStatusListener = null;
    /**
     * 播放过程中监听播放位置的时间间隔
     */
    protected long intervalMs = 0L;
    /**
     * Gesture slots have no initializer but still start as null, since object fields default to
     * null. clearListener resets them along with the rest.
     */
    private IPolyvOnGestureLongTouchListener onGestureLongTouchListener;
    private IPolyvOnGestureLeftUpListener onGestureLeftUpListener;
    private IPolyvOnGestureLeftDownListener onGestureLeftDownListener;
    private IPolyvOnGestureRightUpListener onGestureRightUpListener;
    private IPolyvOnGestureRightDownListener onGestureRightDownListener;
    private IPolyvOnGestureSwipeLeftListener onGestureSwipeLeftListener;
    private IPolyvOnGestureSwipeRightListener onGestureSwipeRightListener;
    private IPolyvOnGestureClickListener onGestureClickListener;
    private IPolyvOnGestureDoubleClickListener onGestureDoubleClickListener;


    /**
     * The four-argument View constructor exists only from API 21, hence the annotation. Builds for
     * older devices have to use one of the three shorter constructors.
     */
    @TargetApi(21)
    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Every constructor repeats this after super returns, so the Handler exists whichever
        // constructor inflation or code picks. Looper.getMainLooper ties it to the UI thread even
        // if the view is built on another thread.
        handler = new Handler(Looper.getMainLooper());
    }

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        handler = new Handler(Looper.getMainLooper());
    }

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);

        handler = new Handler(Looper.getMainLooper());
    }

    public PolyvVideoViewListenerEvent(Context context) {
        super(context);

        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 注册一个回调，当缓冲进度更新的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    /**
     * 注册一个回调，当缓冲进度更新的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 l) {
        onBufferingUpdateListener2 = l;
    }

    /**
     * 注册一个回调，当播放器播放暂停的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) {
        onPlayPauseListener = l;
    }

    /**
     * 注册一个回调，当预加载播放的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener l) {
        onPreloadPlayListener = l;
    }

    /**
     * Delegates to setOnVideoPlayErrorListener, so both method names fill the same slot, and a
     * later call through either name replaces a listener set through the other.
     */
    @Override
    public void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener l) {
        setOnVideoPlayErrorListener(l);
    }

    /**
     * 注册一个回调，当监听播放错误的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener l) {
        onVideoPlayErrorListener = l;
    }

    /**
     * 注册一个回调，当监听播放错误的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 l) {
        onVideoPlayErrorListener2 = l;
    }
    
    /**
     * 注册一个回调，当视频状态回调的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener l) {
        onVideoStatusListener = l;
    }

    /**
     * 注册一个回调，当播放器监听到错误的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoPlayerErrorListener(IPolyvOnVideoPlayeErrorListener l) {
        onVideoPlayerErrorListener = l;
    }

    /**
     * 注册一个回调，当播放结束的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener l) {
        onCompletionListener = l;
    }

    /**
     * 注册一个回调，当播放结束的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 l) {
        onCompletionListener2 = l;
    }

    /**
     * 注册一个回调，当播放准备的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener l) {
        onPreparedListener = l;
    }

    /**
     * 注册一个回调，当播放准备的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 l) {
        onPreparedListener2 = l;
    }

    /**
     * 注册一个回调，当播放错误的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnErrorListener(IPolyvOnErrorListener l) {
        onErrorListener = l;
    }

    /**
     * 注册一个回调，当播放错误的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnErrorListener(IPolyvOnErrorListener2 l) {
        onErrorListener2 = l;
    }

    /**
     * 注册一个回调，当播放信息监听的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnInfoListener(IPolyvOnInfoListener l) {
        onInfoListener = l;
    }

    /**
     * 注册一个回调，当播放信息监听的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 l) {
        onInfoListener2 = l;
    }

    /**
     * 注册一个回调，当开始调整播放进度的时候被调用
     *
     * @param onSeekStartListener The callback that will be run
     */
    @Override
    public void setOnSeekStartListener(IPolyvOnSeekStartListener onSeekStartListener) {
        // The parameter shadows the field, which is why the assignment needs this.
        this.onSeekStartListener = onSeekStartListener;
    }

    /**
     * 注册一个回调，当完成调整播放进度的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    /**
     * 注册一个回调，当完成调整播放进度的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 l) {
        onSeekCompleteListener2 = l;
    }

    /**
     * 注册一个回调，当播放器播放窗口大小变化时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    /**
     * 注册一个回调，当播放器播放窗口大小变化时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 l) {
        onVideoSizeChangedListener2 = l;
    }

    /**
     * 注册一个回调，当广告播放完毕时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener l) {
        onAdvertisementOutListener = l;
    }

    /**
     * 注册一个回调，当广告播放完毕时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 l) {
        onAdvertisementOutListener2 = l;
    }

    /**
     * 注册一个回调，当广告倒计时的时候调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener l) {
        onAdvertisementCountDownListener = l;
    }

    /**
     * 注册一个回调，当广告事件发生的时候调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener l) {
        onAdvertisementEventListener = l;
    }

    /**
     * 注册一个回调，当广告事件发生的时候调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 l) {
        onAdvertisementEventListener2 = l;
    }

    /**
     * 注册一个回调，当片头播放完毕时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnTeaserOutListener(IPolyvOnTeaserOutListener l) {
        onTeaserOutListener = l;
    }

    /**
     * 注册一个回调，当片头倒计时的时候调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener l) {
        onTeaserCountDownListener = l;
    }

    /**
     * 注册一个回调，当手势长按时触发
     *
     * @param l The callback that will be run
     */
    public void setOnGestureLongTouchListener(IPolyvOnGestureLongTouchListener l) {
        this.onGestureLongTouchListener = l;
    }

    /**
     * 注册一个回调，当手势左半边向上滑动时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener l) {
        this.onGestureLeftUpListener = l;
    }

    /**
     * 注册一个回调，当手势左半边向下滑动时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener l) {
        this.onGestureLeftDownListener = l;
    }

    /**
     * 注册一个回调，当手势右半边向上滑动时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener l) {
        this.onGestureRightUpListener = l;
    }

    /**
     * 注册一个回调，当手势右半边向下滑动时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener l) {
        this.onGestureRightDownListener = l;
    }

    /**
     * 注册一个回调，当手势向左滑动时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener l) {
        this.onGestureSwipeLeftListener = l;
    }

    /**
     * 注册一个回调，当手势向右滑动时调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener l) {
        this.onGestureSwipeRightListener = l;
    }

    /**
     * 注册一个回调，当手势单击时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureClickListener(IPolyvOnGestureClickListener l) {
        this.onGestureClickListener = l;
    }

    /**
     * 注册一个回调，当手势双击是触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGestureDoubleClickListener(IPolyvOnGestureDoubleClickListener l) {
        this.onGestureDoubleClickListener = l;
    }

    /**
     * 注册一个回调，当播放器切换模式时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnChangeModeListener(IPolyvOnChangeModeListener l) {
        this.onChangeModeListener = l;
    }

    /**
     * 注册一个回调，当视频播放完成且存在异常时触发
     *
     * @param l The callback that will be run
     */
    @Override
    @Deprecated
    public void setOnExceptionCompletedListener(IPolyvOnExceptionCompletedListener l) {
        // Only stores the listener. callOnExceptionCompletedListener is the sole reader of this
        // slot.
        this.onExceptionCompletedListener = l;
    }

    /**
     * 注册一个回调，获取视频json的耗时及超时时触发
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnGetVideoJsonTimeListener(IPolyvOnGetVideoJsonTimeListener l) {
        this.onGetVideoJsonTimeListener = l;
    }

    /**
     * 注册一个回调，PPT播放状态的监听
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnPPTStatusListener(IPolyvOnPPTStatusListener l) {
        this.onPPTStatusListener = l;
    }

    /**
     * Protected so subclasses can test it before doing the work of reading the position. Any
     * nonzero check they make can go stale before the posted Runnable runs, which is why
     * callOnGetCurrentPosition checks again.
     */
    protected IPolyvOnGetCurrentPositionListener onGetCurrentPositionListener = null;

    @Override
    public void setOnGetCurrentPositionListener(IPolyvOnGetCurrentPositionListener l) {
        // Uses a default interval of 1000 ms.
        setOnGetCurrentPositionListener(1000, l);
    }

    @Override
    public void setOnGetCurrentPositionListener(long intervalMs, IPolyvOnGetCurrentPositionListener l) {
        // Negative intervals are clamped to zero: -500 becomes 0, and 250 stays 250. The value
        // goes to the protected intervalMs, where subclasses read it. clearListener resets the
        // listener but leaves this interval as it is.
        this.intervalMs = Math.max(0, intervalMs);
        this.onGetCurrentPositionListener = l;
    }

    /**
     * The position is captured when this is called and delivered later on the main thread. The
     * listener therefore sees the value from the moment of the call, not from the moment of
     * delivery.
     */
    protected void callOnGetCurrentPosition(final String vid, final int currentPositionMs) {
        if (onGetCurrentPositionListener != null) {
            // The outer null check avoids queuing work when there is no receiver. The inner check
            // in run covers a slot emptied by clearListener after posting. Because the field is
            // read again when run executes, a listener registered in between receives the event
            // instead of the one that was set at post time.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGetCurrentPositionListener != null) {
                        onGetCurrentPositionListener.onGet(vid, currentPositionMs);
                    }
                }
            });
        }
    }

    /**
     * Stored only, for subclasses to read. clearListener does not reset this field.
     */
    protected IPLVVideoTokenRequestListener externalTokenRequestListener = null;

    @Override
    public void setVideoTokenRequestListener(IPLVVideoTokenRequestListener externalTokenRequestListener) {
        this.externalTokenRequestListener = externalTokenRequestListener;
    }

    /**
     * Delivers the measured duration to getTime. The timeout variant below uses the same listener
     * but calls its timeout method.
     */
    protected void callOnGetVideoJsonTime(final long time) {
        if (onGetVideoJsonTimeListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGetVideoJsonTimeListener != null) {
                        onGetVideoJsonTimeListener.getTime(time);
                    }
                }
            });
        }
    }

    /**
     * Both values are captured as final copies and reach timeout unchanged, in the order timeout,
     * then defaultTime.
     */
    protected void callOnGetVideoJsonTimeout(final long timeout, final long defaultTime) {
        if (onGetVideoJsonTimeListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGetVideoJsonTimeListener != null) {
                        onGetVideoJsonTimeListener.timeout(timeout, defaultTime);
                    }
                }
            });
        }
    }

    /**
     * 视频播放完成且存在异常时回调
     */
    @Deprecated
    protected void callOnExceptionCompletedListener() {
        // Dispatched through the main-thread Handler like the non-deprecated events, with no
        // arguments.
        if (onExceptionCompletedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onExceptionCompletedListener != null) {
                        onExceptionCompletedListener.onExceptionCompleted();
                    }
                }
            });
        }
    }

    /**
     * Passes changedMode through as given. This class does not check its value.
     */
    protected void callOnChangeModeListener(final String changedMode) {
        if (onChangeModeListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onChangeModeListener != null) {
                        onChangeModeListener.onChangeMode(changedMode);
                    }
                }
            });
        }
    }


    /**
     * 注册一个回调，缓冲超时的时候被调用
     *
     * @param l The callback that will be run
     */
    @Override
    public void setOnVideoTimeoutListener(IPolyvOnVideoTimeoutListener l) {
        // This slot is read only by callOnVideoTimeoutListenerBufferTimeout.
        this.onVideoTimeoutListener = l;
    }

    /**
     * timeoutSecond and times are copied into the Runnable at call time. For example, a call with
     * (15, 2) reaches onBufferTimeout as 15 and 2, even if another timeout is raised before
     * delivery.
     */
    protected void callOnVideoTimeoutListenerBufferTimeout(final int timeoutSecond, final int times) {
        if (onVideoTimeoutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoTimeoutListener != null) {
                        onVideoTimeoutListener.onBufferTimeout(timeoutSecond, times);
                    }
                }
            });
        }
    }

    @Override
    public void setOnVideoSRTPreparedListener(IPolyvOnVideoSRTPreparedListener l) {
        this.onVideoSRTPreparedListener = l;
    }

    /**
     * Hands over the same PolyvVideoVO reference, so changes made to that object before the
     * Runnable runs are visible to the listener.
     */
    protected void callOnVideoSRTPreparedListener(final PolyvVideoVO videoVO) {
        if (onVideoSRTPreparedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSRTPreparedListener != null) {
                        onVideoSRTPreparedListener.onVideoSRTPrepared(videoVO);
                    }
                }
            });
        }
    }

    /**
     * The percent-only listener is queued first, so with both set, the 2 listener runs before the
     * one that also receives mediaPlayer. Both receive the same percent value.
     */
    protected void callOnBufferingUpdateListener(final IMediaPlayer mediaPlayer, final int percent) {
        callOnBufferingUpdateListener2(percent);
        if (onBufferingUpdateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
                    }
                }
            });
        }
    }

    /**
     * Private because callOnBufferingUpdateListener is its only caller. That keeps the two
     * buffering listeners in a fixed order.
     */
    private void callOnBufferingUpdateListener2(final int percent) {
        if (onBufferingUpdateListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onBufferingUpdateListener2 != null) {
                        onBufferingUpdateListener2.onBufferingUpdate(percent);
                    }
                }
            });
        }
    }

    /**
     * Play, pause and completion share one listener. Completion is not raised directly by
     * subclasses alone: callOnCompletionListener also reaches callOnPlayPauseListenerCompletion
     * through callOnCompletionListener2.
     */
    protected void callOnPlayPauseListenerPlay() {
        if (onPlayPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null) {
                        onPlayPauseListener.onPlay();
                    }
                }
            });
        }
    }

    /**
     * Mirrors the play dispatcher but calls onPause.
     */
    protected void callOnPlayPauseListenerPause() {
        if (onPlayPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null) {
                        onPlayPauseListener.onPause();
                    }
                }
            });
        }
    }

    /**
     * Reached from callOnCompletionListener2 before either completion listener is queued, so on
     * each completion the play/pause listener's onCompletion runs first.
     */
    protected void callOnPlayPauseListenerCompletion() {
        if (onPlayPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null) {
                        onPlayPauseListener.onCompletion();
                    }
                }
            });
        }
    }

    /**
     * Calls the preload listener's onPlay, a different method from onPlayPauseListener.onPlay,
     * though the names match.
     */
    protected void callOnPreloadPlayListener() {
        if (onPreloadPlayListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreloadPlayListener != null) {
                        onPreloadPlayListener.onPlay();
                    }
                }
            });
        }
    }
    /**
     * Forwards the status int as given. Its meaning is set by the callers, not checked here.
     */
    protected void callOnVideoStatusListener(final int status ) {
        if (onVideoStatusListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoStatusListener != null) {
                        onVideoStatusListener.onStatus(status);
                    }
                }
            });
        }
    }

    /**
     * Returns true once the tips have been queued for a registered listener, and false when none
     * is set, so a caller can fall back to its own handling. True means only that the tips were
     * posted, not that the listener has run yet.
     */
    protected boolean callOnVideoPlayerErrorTipsListener(final String tipsZhCn, final String tipsEn, final String code) {
        if (onVideoPlayerErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayerErrorListener != null) {
                        onVideoPlayerErrorListener.onVideoPlayError(tipsZhCn, tipsEn, code);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * First link of an overload chain. Each step supplies one default: no exception list, then no
     * log list, then PolyvBitRate.ziDong.getNum() as the bitrate with no player parameters. The
     * chain ends at the PolyvStatisticsBase form.
     */
    protected void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason, String playId, String videoId) {
        callOnVideoPlayErrorListener(playErrorReason, playId, videoId, (List<String>) null);
    }

    protected void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason, String playId, String videoId, List<String> exceptionList) {
        callOnVideoPlayErrorListener(playErrorReason, playId, videoId, exceptionList, null);
    }
    
    protected void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason, String playId, String videoId, List<String> exceptionList, List<String> logList) {
        // Passes null player parameters and the ziDong bitrate number to the seven-argument form.
        callOnVideoPlayErrorListener(playErrorReason, playId, videoId, PolyvBitRate.ziDong.getNum(), exceptionList, logList, null);
    }

    protected void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason int playErrorReason, String playId, String videoId, int bitrate, List<String> exceptionList, List<String> logList, List<PolyvPlayerOptionParamVO> playerParam) {
        // Builds the statistics record with the event "playError" and the reason as text. For
        // example, reason 20001 is recorded with the string "20001".
        PolyvStatisticsVideoPlay statisticsVideoPlay = new PolyvStatisticsVideoPlay(playId, videoId, bitrate, "playError", String.valueOf(playErrorReason));
        callOnVideoPlayErrorListener(playErrorReason, statisticsVideoPlay, exceptionList, logList, playerParam);
    }

    protected void callOnVideoPlayErrorListener(@PolyvPlayErrorReason.PlayErrorReason final int playErrorReason, @NonNull PolyvStatisticsBase staticsBase, List<String> exceptionList, List<String> logList, List<PolyvPlayerOptionParamVO> playerParam) {
        // The int-only listener is queued before the legacy one, so when both are set they see the
        // same reason in that order. Neither listener's presence affects the log reporting below.
        callOnVideoPlayErrorListener2(playErrorReason);
        // 兼容以前的回调监听
        if (onVideoPlayErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener != null) {
                        // The legacy listener receives the reason wrapped in
                        // IjkVideoView.ErrorReason, converted through ErrorType.getErrorType,
                        // rather than the raw int.
                        onVideoPlayErrorListener.onVideoPlayError(new IjkVideoView.ErrorReason(IjkVideoView.ErrorReason.ErrorType.getErrorType(playErrorReason)));
                    }
                }
            });
        }
        // 30025 与 20001 两种错误额外提取 logcat 上报
        if (playErrorReason != 30025 && playErrorReason != 20001) {
            // Reasons other than 30025 and 20001 report through launcher with the given record and
            // lists. Reporting happens even when no error listener is registered.
            PolyvLogFile.launcher(staticsBase, exceptionList, logList, playerParam);
        } else {
            // Reasons 30025 and 20001 land here and also extract logcat. callOnErrorListener's
            // fallback always passes 20001, so its reports come through this branch.
            PolyvLogFile.extractLogcatAndLauncher(staticsBase, exceptionList, logList, playerParam);
        }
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

    protected void callOnCompletionListener(final IMediaPlayer mediaPlayer) {
        callOnCompletionListener2();
        if (onCompletionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCompletionListener != null) {
                        onCompletionListener.onCompletion(mediaPlayer);
                    }
                }
            });
        }
    }

    private void callOnCompletionListener2() {
        callOnPlayPauseListenerCompletion();
        if (onCompletionListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCompletionListener2 != null) {
                        onCompletionListener2.onCompletion();
                    }
                }
            });
        }
    }

    /**
     * Unlike the other dispatchers, the prepared listeners run synchronously when already on the
     * main thread and are posted otherwise. The 2 variant is handled first in both cases, so the
     * order between the two listeners holds either way.
     */
    protected void callOnPreparedListener(final IMediaPlayer mediaPlayer) {
        callOnPreparedListener2();
        if (onPreparedListener != null) {
            // Comparing Looper.myLooper with the main looper detects the UI thread. A thread
            // without a looper gets null from myLooper and so takes the post branch.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(mediaPlayer);
                        }
                    }
                });
            }
        }
    }

    /**
     * Same thread test as callOnPreparedListener, kept separate so the no-argument listener runs
     * independently of the one that takes mediaPlayer.
     */
    private void callOnPreparedListener2() {
        if (onPreparedListener2 != null) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                if (onPreparedListener2 != null) {
                    onPreparedListener2.onPrepared();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onPreparedListener2 != null) {
                            onPreparedListener2.onPrepared();
                        }
                    }
                });
            }
        }
    }

    /**
     * Overload chain for native player errors. Missing arguments are filled the same way as in the
     * play-error chain: null exception list, null log list, ziDong bitrate, null player
     * parameters.
     */
    protected void callOnErrorListener(final IMediaPlayer mediaPlayer, final int frameworkErr, final int implErr, String playId, String videoId) {
        callOnErrorListener(mediaPlayer, frameworkErr, implErr, playId, videoId, null);
    }

    protected void callOnErrorListener(final IMediaPlayer mediaPlayer, final int frameworkErr, final int implErr, String playId, String videoId, List<String> exceptionList) {
        callOnErrorListener(mediaPlayer, frameworkErr, implErr, playId, videoId, exceptionList, null);
    }
    
    protected void callOnErrorListener(final IMediaPlayer mediaPlayer, final int frameworkErr, final int implErr, String playId, String videoId, List<String> exceptionList, List<String> logList) {
        callOnErrorListener(mediaPlayer, frameworkErr, implErr, playId, videoId, PolyvBitRate.ziDong.getNum(), exceptionList, logList, null);
    }

    protected void callOnErrorListener(final IMediaPlayer mediaPlayer, final int frameworkErr, final int implErr, String playId, String videoId, int bitrate, List<String> exceptionList, List<String> logList, List<PolyvPlayerOptionParamVO> playerParam) {
        // With no error listener of either kind, the error is rerouted to the play-error path as
        // reason 20001. That way the play-error listeners are still told, and the report goes out
        // with logcat. For example, if only onVideoPlayErrorListener2 is set, it receives 20001.
        if (onErrorListener == null && onErrorListener2 == null) {
            callOnVideoPlayErrorListener(20001, playId, videoId, bitrate, exceptionList, logList, playerParam);
        } else {
            // Otherwise onErrorListener2 is queued first, then onErrorListener with the framework
            // and implementation codes. The play-error listeners are not called on this branch.
            callOnErrorListener2();
            if (onErrorListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onErrorListener != null) {
                            onErrorListener.onError(mediaPlayer, frameworkErr, implErr);
                        }
                    }
                });
            }
            // A "playError" record with code 20001 is built here as well and reported with logcat,
            // so both branches send one report carrying the same code. frameworkErr and implErr go
            // only to onErrorListener, not into the record.
            PolyvStatisticsVideoPlay statisticsVideoPlay = new PolyvStatisticsVideoPlay(playId, videoId, bitrate, "playError", String.valueOf(20001));
            PolyvLogFile.extractLogcatAndLauncher(statisticsVideoPlay, exceptionList, logList, playerParam);
        }
    }

    /**
     * Calls onError with no arguments. The codes and mediaPlayer go only to the legacy listener.
     */
    private void callOnErrorListener2() {
        if (onErrorListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener2 != null) {
                        onErrorListener2.onError();
                    }
                }
            });
        }
    }

    /**
     * Same ordering as the buffering dispatcher: the listener given only what and extra is queued
     * before the one that also receives mediaPlayer.
     */
    protected void callOnInfoListener(final IMediaPlayer mediaPlayer, final int what, final int extra) {
        callOnInfoListener2(what, extra);
        if (onInfoListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null) {
                        onInfoListener.onInfo(mediaPlayer, what, extra);
                    }
                }
            });
        }
    }

    private void callOnInfoListener2(final int what, final int extra) {
        if (onInfoListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener2 != null) {
                        onInfoListener2.onInfo(what, extra);
                    }
                }
            });
        }
    }

    /**
     * positionBeforeSeek is captured at call time, so the listener sees where playback was when
     * the seek began.
     */
    protected void callOnSeekStartListener(final long positionBeforeSeek) {
        if (onSeekStartListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekStartListener != null) {
                        onSeekStartListener.onSeekStart(positionBeforeSeek);
                    }
                }
            });
        }
    }

    /**
     * The no-argument listener is queued first, then the one receiving mediaPlayer.
     */
    protected void callOnSeekCompleteListener(final IMediaPlayer mediaPlayer) {
        callOnSeekCompleteListener2();
        if (onSeekCompleteListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener != null) {
                        onSeekCompleteListener.onSeekComplete(mediaPlayer);
                    }
                }
            });
        }
    }

    private void callOnSeekCompleteListener2() {
        if (onSeekCompleteListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener2 != null) {
                        onSeekCompleteListener2.onSeekComplete();
                    }
                }
            });
        }
    }

    /**
     * All four size values are forwarded unchanged to both listeners, the one without mediaPlayer
     * first.
     */
    protected void callOnVideoSizeChangedListener(final IMediaPlayer mediaPlayer, final int width, final int height, final int sarNum, final int sarDen) {
        callOnVideoSizeChangedListener2(width, height, sarNum, sarDen);
        if (onVideoSizeChangedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSizeChangedListener != null) {
                        onVideoSizeChangedListener.onVideoSizeChanged(mediaPlayer, width, height, sarNum, sarDen);
                    }
                }
            });
        }
    }

    private void callOnVideoSizeChangedListener2(final int width, final int height, final int sarNum, final int sarDen) {
        if (onVideoSizeChangedListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSizeChangedListener2 != null) {
                        onVideoSizeChangedListener2.onVideoSizeChanged(width, height, sarNum, sarDen);
                    }
                }
            });
        }
    }

    /**
     * isTouchLeft, start and end are copied at call time and passed on unchanged, so a single long
     * press can produce several calls that differ only in these flags.
     */
    protected void callOnGestureLongTouchListener(final boolean isTouchLeft, final boolean start, final boolean end) {
        if (onGestureLongTouchListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureLongTouchListener != null) {
                        onGestureLongTouchListener.callback(isTouchLeft, start, end);
                    }
                }
            });
        }
    }

    /**
     * The four edge-swipe dispatchers share this shape: start and end flags only, one listener
     * each.
     */
    protected void callOnGestureLeftUpListener(final boolean start, final boolean end) {
        if (onGestureLeftUpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureLeftUpListener != null) {
                        onGestureLeftUpListener.callback(start, end);
                    }
                }
            });
        }
    }

    protected void callOnGestureLeftDownListener(final boolean start, final boolean end) {
        if (onGestureLeftDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureLeftDownListener != null) {
                        onGestureLeftDownListener.callback(start, end);
                    }
                }
            });
        }
    }

    protected void callOnGestureRightUpListener(final boolean start, final boolean end) {
        if (onGestureRightUpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureRightUpListener != null) {
                        onGestureRightUpListener.callback(start, end);
                    }
                }
            });
        }
    }

    protected void callOnGestureRightDownListener(final boolean start, final boolean end) {
        if (onGestureRightDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureRightDownListener != null) {
                        onGestureRightDownListener.callback(start, end);
                    }
                }
            });
        }
    }

    /**
     * Both callback overloads fire inside one Runnable, the two-argument form first and then the
     * one with times. A listener that handles both therefore hears each swipe twice, once without
     * the count and once with it.
     */
    protected void callOnGestureSwipeLeftListener(final boolean start,final int times, final boolean end) {
        if (onGestureSwipeLeftListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureSwipeLeftListener != null) {
                        onGestureSwipeLeftListener.callback(start, end);
                        onGestureSwipeLeftListener.callback(start,times, end);
                    }
                }
            });
        }
    }

    /**
     * Same double call as the left swipe: the two-argument callback first, then the one carrying
     * times.
     */
    protected void callOnGestureSwipeRightListener(final boolean start,final int times, final boolean end) {
        if (onGestureSwipeRightListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureSwipeRightListener != null) {
                        onGestureSwipeRightListener.callback(start, end);
                        onGestureSwipeRightListener.callback(start,times, end);
                    }
                }
            });
        }
    }

    /**
     * Passes start and end flags. The double-click dispatcher below passes none.
     */
    protected void callOnGestureClickListener(final boolean start, final boolean end) {
        if (onGestureClickListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureClickListener != null) {
                        onGestureClickListener.callback(start, end);
                    }
                }
            });
        }
    }

    /**
     * Takes no arguments, so the listener cannot tell where or when the double tap happened from
     * this call alone.
     */
    protected void callOnGestureDoubleClickListener() {
        if (onGestureDoubleClickListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureDoubleClickListener != null) {
                        onGestureDoubleClickListener.callback();
                    }
                }
            });
        }
    }

    /**
     * vid, hasPPT and pptvo are passed exactly as the caller gave them. This method does not
     * relate pptvo to hasPPT.
     */
    protected void callOnPPTStatusListener(final String vid, final boolean hasPPT, final PolyvPptInfo pptvo) {
        if (onPPTStatusListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPPTStatusListener != null) {
                        onPPTStatusListener.onPPTCallback(vid, hasPPT, pptvo);
                    }
                }
            });
        }
    }

    /**
     * These getters expose the private advertisement and teaser slots so that subclasses can call
     * those listeners themselves. A returned null means no listener is registered.
     */
    protected IPolyvOnAdvertisementOutListener getOnAdvertisementOutListener() {
        return onAdvertisementOutListener;
    }

    protected IPolyvOnAdvertisementOutListener2 getOnAdvertisementOutListener2() {
        return onAdvertisementOutListener2;
    }

    protected IPolyvOnAdvertisementCountDownListener getOnAdvertisementCountDownListener() {
        return onAdvertisementCountDownListener;
    }

    protected IPolyvOnAdvertisementEventListener getOnAdvertisementEventListener() {
        return onAdvertisementEventListener;
    }

    protected IPolyvOnAdvertisementEventListener2 getOnAdvertisementEventListener2() {
        return onAdvertisementEventListener2;
    }

    protected IPolyvOnTeaserOutListener getOnTeaserOutListener() {
        return onTeaserOutListener;
    }

    protected IPolyvOnTeaserCountDownListener getOnTeaserCountDownListener() {
        return onTeaserCountDownListener;
    }

    /**
     * Nulls every listener slot that the dispatchers read, so Runnables already queued find null
     * in their inner check and do nothing. intervalMs, externalTokenRequestListener and the
     * Handler are left as they are.
     */
    protected void clearListener() {
        onBufferingUpdateListener = null;
        onBufferingUpdateListener2 = null;
        onPlayPauseListener = null;
        onPreloadPlayListener = null;
        onVideoStatusListener = null;
        onVideoPlayerErrorListener = null;
        onVideoPlayErrorListener = null;
        onVideoPlayErrorListener2 = null;
        onCompletionListener = null;
        onCompletionListener2 = null;
        onPreparedListener = null;
        onPreparedListener2 = null;
        onErrorListener = null;
        onErrorListener2 = null;
        onInfoListener = null;
        onInfoListener2 = null;
        onSeekStartListener = null;
        onSeekCompleteListener = null;
        onSeekCompleteListener2 = null;
        onVideoSizeChangedListener = null;
        onVideoSizeChangedListener2 = null;
        onAdvertisementOutListener = null;
        onAdvertisementOutListener2 = null;
        onAdvertisementCountDownListener = null;
        onAdvertisementEventListener = null;
        onAdvertisementEventListener2 = null;
        onTeaserOutListener = null;
        onTeaserCountDownListener = null;
        onChangeModeListener = null;
        onVideoTimeoutListener = null;
        onVideoSRTPreparedListener = null;
        onExceptionCompletedListener = null;
        onGetVideoJsonTimeListener = null;
        onPPTStatusListener = null;
        onGetCurrentPositionListener = null;
        onGestureLongTouchListener = null;
        onGestureLeftUpListener = null;
        onGestureLeftDownListener = null;
        onGestureRightUpListener = null;
        onGestureRightDownListener = null;
        onGestureSwipeLeftListener = null;
        onGestureSwipeRightListener = null;
        onGestureClickListener = null;
        onGestureDoubleClickListener = null;
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending Runnable and message from this
     * Handler. Callbacks queued but not yet run are discarded rather than delivered, and the
     * Handler itself is then dropped.
     */
    protected void destroyHandler() {
        // The null check makes a second call do nothing.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
