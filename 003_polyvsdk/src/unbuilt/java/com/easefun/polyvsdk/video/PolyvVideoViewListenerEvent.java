/*
 * Holds one optional listener per playback, gesture, advertisement and teaser event of a video
 * view and relays events from subclasses to them on the main thread. Each event method posts a
 * Runnable to a Handler bound to the main Looper, so listeners run on the UI thread in the order
 * the posts were made, whichever thread raised the event. Most player events have two listener
 * types, one taking the IMediaPlayer and a "2" type with fewer arguments; the "2" variant is
 * always posted first. The two error paths also hand their diagnostic lists to PolyvLogFile on the
 * calling thread. Advertisement and teaser listeners are only stored here and handed to subclasses
 * through protected getters; clearListener drops every registration.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.IjkVideoView;
import com.easefun.polyvsdk.log.PolyvLogFile;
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
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoPlayErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoStatusListener;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Abstract layer between BaseVideoView and the concrete view: it owns the listener fields and the
 * protected call methods subclasses use to raise events. Each setter only overwrites its own
 * field, so registering a "2" listener leaves the matching plain listener in place and both
 * receive the event.
 */
abstract class PolyvVideoViewListenerEvent extends BaseVideoView implements IPolyvVideoViewListenerEvent {
    /**
     * Each field holds at most one listener; a later setter call replaces the earlier one, and
     * null means nothing is notified for that event.
     */
    private IPolyvOnBufferingUpdateListener onBufferingUpdateListener = null;
    private IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener2 = null;
    private IPolyvOnPlayPauseListener onPlayPauseListener = null;
    private IPolyvOnPreloadPlayListener onPreloadPlayListener = null;
    private IPolyvOnVideoStatusListener onVideoStatusListener = null;
    private IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener = null;
    private IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener2 = null;
    private IPolyvOnCompletionListener onCompletionListener = null;//这些外部接口监听都由主线程去执行回调
    private IPolyvOnCompletionListener2 onCompletionListener2 = null;
    private IPolyvOnPreparedListener onPreparedListener = null;
    private IPolyvOnPreparedListener2 onPreparedListener2 = null;
    private IPolyvOnErrorListener onErrorListener = null;
    private IPolyvOnErrorListener2 onErrorListener2 = null;
    private IPolyvOnInfoListener onInfoListener = null;
    private IPolyvOnInfoListener2 onInfoListener2 = null;
    private IPolyvOnSeekCompleteListener onSeekCompleteListener = null;
    private IPolyvOnSeekCompleteListener2 onSeekCompleteListener2 = null;
    private IPolyvOnVideoSizeChangedListener onVideoSizeChangedListener = null;
    private IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener2 = null;
    private IPolyvOnAdvertisementOutListener onAdvertisementOutListener = null;
    private IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener2 = null;
    private IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener = null;
    private IPolyvOnAdvertisementEventListener onAdvertisementEventListener = null;
    private IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener2 = null;
    private IPolyvOnTeaserOutListener onTeaserOutListener = null;
    private IPolyvOnTeaserCountDownListener onTeaserCountDownListener = null;
    private IPolyvOnGestureLeftUpListener onGestureLeftUpListener = null;
    private IPolyvOnGestureLeftDownListener onGestureLeftDownListener = null;
    private IPolyvOnGestureRightUpListener onGestureRightUpListener = null;
    private IPolyvOnGestureRightDownListener onGestureRightDownListener = null;
    private IPolyvOnGestureSwipeLeftListener onGestureSwipeLeftListener = null;
    private IPolyvOnGestureSwipeRightListener onGestureSwipeRightListener = null;
    private IPolyvOnGestureClickListener onGestureClickListener = null;
    /**
     * Every call method posts through this Handler, so listener code never runs on the thread that
     * raised the event. A main-looper Handler runs posted Runnables in posting order, which keeps
     * the "2" listener ahead of the plain one and play/pause completion ahead of both completion
     * listeners.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The constructors only forward to BaseVideoView; no listener is registered at creation, so
     * every field starts as null.
     */
    public PolyvVideoViewListenerEvent(Context context) {
        super(context);
    }

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument View constructor with defStyleRes exists only from Lollipop on, hence the
     * API annotation on this overload.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Passing null unregisters the plain buffering listener; the IPolyvOnBufferingUpdateListener2
     * overload below is picked by argument type and keeps its own field.
     */
    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener onBufferingUpdateListener) {
        this.onBufferingUpdateListener = onBufferingUpdateListener;
    }

    @Override
    public void setOnBufferingUpdateListener(IPolyvOnBufferingUpdateListener2 onBufferingUpdateListener2) {
        this.onBufferingUpdateListener2 = onBufferingUpdateListener2;
    }

    @Override
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener onPlayPauseListener) {
        this.onPlayPauseListener = onPlayPauseListener;
    }

    @Override
    public void setOnPreloadPlayListener(IPolyvOnPreloadPlayListener onPreloadPlayListener) {
        this.onPreloadPlayListener = onPreloadPlayListener;
    }

    /**
     * Delegates to setOnVideoPlayErrorListener, so both names write the same field and the later
     * call wins.
     */
    @Override
    public void setOnVideoPlayErrorLisener(IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener) {
        setOnVideoPlayErrorListener(onVideoPlayErrorListener);
    }

    @Override
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener onVideoPlayErrorListener) {
        this.onVideoPlayErrorListener = onVideoPlayErrorListener;
    }

    /**
     * Stored apart from the plain play-error listener; this one receives only the int reason, not
     * an ErrorReason object.
     */
    @Override
    public void setOnVideoPlayErrorListener(IPolyvOnVideoPlayErrorListener2 onVideoPlayErrorListener) {
        this.onVideoPlayErrorListener2 = onVideoPlayErrorListener;
    }

    @Override
    public void setOnVideoStatusListener(IPolyvOnVideoStatusListener onVideoStatusListener) {
        this.onVideoStatusListener = onVideoStatusListener;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 onCompletionListener) {
        this.onCompletionListener2 = onCompletionListener;
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 onPreparedListener) {
        this.onPreparedListener2 = onPreparedListener;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener2 onErrorListener) {
        this.onErrorListener2 = onErrorListener;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 onInfoListener) {
        this.onInfoListener2 = onInfoListener;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 onSeekCompleteListener) {
        this.onSeekCompleteListener2 = onSeekCompleteListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener2 = onVideoSizeChangedListener;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener onAdvertisementOutListener) {
        this.onAdvertisementOutListener = onAdvertisementOutListener;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener) {
        this.onAdvertisementOutListener2 = onAdvertisementOutListener;
    }

    @Override
    public void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener) {
        this.onAdvertisementCountDownListener = onAdvertisementCountDownListener;
    }

    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener onAdvertisementEventListener) {
        this.onAdvertisementEventListener = onAdvertisementEventListener;
    }

    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener) {
        this.onAdvertisementEventListener2 = onAdvertisementEventListener;
    }

    @Override
    public void setOnTeaserOutListener(IPolyvOnTeaserOutListener onTeaserOutListener) {
        this.onTeaserOutListener = onTeaserOutListener;
    }

    @Override
    public void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener onTeaserCountDownListener) {
        this.onTeaserCountDownListener = onTeaserCountDownListener;
    }

    @Override
    public void setOnGestureLeftUpListener(IPolyvOnGestureLeftUpListener onGestureLeftUpListener) {
        this.onGestureLeftUpListener = onGestureLeftUpListener;
    }

    @Override
    public void setOnGestureLeftDownListener(IPolyvOnGestureLeftDownListener onGestureLeftDownListener) {
        this.onGestureLeftDownListener = onGestureLeftDownListener;
    }

    @Override
    public void setOnGestureRightUpListener(IPolyvOnGestureRightUpListener onGestureRightUpListener) {
        this.onGestureRightUpListener = onGestureRightUpListener;
    }

    @Override
    public void setOnGestureRightDownListener(IPolyvOnGestureRightDownListener onGestureRightDownListener) {
        this.onGestureRightDownListener = onGestureRightDownListener;
    }

    @Override
    public void setOnGestureSwipeLeftListener(IPolyvOnGestureSwipeLeftListener onGestureSwipeLeftListener) {
        this.onGestureSwipeLeftListener = onGestureSwipeLeftListener;
    }

    @Override
    public void setOnGestureSwipeRightListener(IPolyvOnGestureSwipeRightListener onGestureSwipeRightListener) {
        this.onGestureSwipeRightListener = onGestureSwipeRightListener;
    }

    @Override
    public void setOnGestureClickListener(IPolyvOnGestureClickListener onGestureClickListener) {
        this.onGestureClickListener = onGestureClickListener;
    }

    /**
     * Buffering progress goes first to the "2" listener with only the percent, then to the plain
     * listener with the player as well. For percent 40 the main thread runs onBufferingUpdate(40)
     * and then onBufferingUpdate(mediaPlayer, 40).
     */
    protected void callOnBufferingUpdateListener(final IMediaPlayer mediaPlayer, final int percent) {
        callOnBufferingUpdateListener2(percent);
        // The outer check avoids posting when nothing is registered; it does not guarantee a
        // listener exists when the Runnable runs.
        if (onBufferingUpdateListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because clearListener or a setter may null the field between
                    // posting and running; in that case the pending event is dropped. The field is
                    // read afresh here, so a listener swapped in meanwhile gets the event instead.
                    if (onBufferingUpdateListener != null) {
                        onBufferingUpdateListener.onBufferingUpdate(mediaPlayer, percent);
                    }
                }
            });
        }
    }

    /**
     * Private because only callOnBufferingUpdateListener raises it, keeping the "2" post ahead of
     * the plain one.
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
     * Play, pause and completion share the single onPlayPauseListener; each call method invokes
     * one of its three methods.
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
     * Raised only from callOnCompletionListener2 here, so it is posted before both completion
     * listeners.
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
     * Takes no arguments; the listener's onPlay is called with nothing from the player.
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
     * The status int is passed through unchanged; this class gives it no meaning.
     */
    protected void callOnVideoStatusListener(final int status) {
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
     * The shorter overloads fill the missing exception list and log list with null and end in the
     * five-argument version.
     */
    protected void callOnVideoPlayErrorListener(int playErrorReason, String playId, String videoId) {
        callOnVideoPlayErrorListener(playErrorReason, playId, videoId, null);
    }

    protected void callOnVideoPlayErrorListener(int playErrorReason, String playId, String videoId, List<String> exceptionList) {
        callOnVideoPlayErrorListener(playErrorReason, playId, videoId, exceptionList, null);
    }

    /**
     * Only playErrorReason is final because it is the one value the posted Runnables capture;
     * playId, videoId and the lists are used synchronously below.
     */
    protected void callOnVideoPlayErrorListener(final int playErrorReason, String playId, String videoId, List<String> exceptionList, List<String> logList) {
        // The "2" listener gets the raw reason int and is posted before the plain listener.
        callOnVideoPlayErrorListener2(playErrorReason);
        if (onVideoPlayErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoPlayErrorListener != null) {
                        // The int reason is turned into an IjkVideoView.ErrorReason via
                        // ErrorType.getErrorType at run time on the main thread, not when the
                        // error was raised.
                        onVideoPlayErrorListener.onVideoPlayError(new IjkVideoView.ErrorReason(IjkVideoView.ErrorReason.ErrorType.getErrorType(playErrorReason)));
                    }
                }
            });
        }
        // Runs on the calling thread right after posting, whether or not any error listener is
        // registered, so the log extraction happens even with no listeners set.
        PolyvLogFile.extractLogcat2File(playId, videoId, exceptionList, logList);
    }

    /**
     * Receives the same int the plain listener gets wrapped, so both listeners see the same error
     * for one call.
     */
    private void callOnVideoPlayErrorListener2(final int playErrorReason) {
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
     * Completion produces up to three main-thread callbacks in this order:
     * onPlayPauseListener.onCompletion, then the "2" listener's onCompletion, then
     * onCompletion(mediaPlayer) on the plain listener.
     */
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
        // Posted first so UI tied to play/pause state learns of the end before the completion
        // listeners run.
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
     * The "2" prepared listener is posted ahead of the one that receives the IMediaPlayer; neither
     * is given any other data.
     */
    protected void callOnPreparedListener(final IMediaPlayer mediaPlayer) {
        callOnPreparedListener2();
        if (onPreparedListener != null) {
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

    /**
     * Called only from callOnPreparedListener, so it is never raised without the plain prepared
     * post following it.
     */
    private void callOnPreparedListener2() {
        if (onPreparedListener2 != null) {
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

    /**
     * Same chaining as the play-error overloads: missing lists become null and the seven-argument
     * version does the work.
     */
    protected void callOnErrorListener(IMediaPlayer mediaPlayer, int frameworkErr, int implErr, String playId, String videoId) {
        callOnErrorListener(mediaPlayer, frameworkErr, implErr, playId, videoId, null);
    }

    protected void callOnErrorListener(IMediaPlayer mediaPlayer, int frameworkErr, int implErr, String playId, String videoId, List<String> exceptionList) {
        callOnErrorListener(mediaPlayer, frameworkErr, implErr, playId, videoId, exceptionList, null);
    }

    /**
     * Only the player and the two error codes are final, since only they are captured by the
     * posted Runnable; ids and lists go straight to the log call.
     */
    protected void callOnErrorListener(final IMediaPlayer mediaPlayer, final int frameworkErr, final int implErr, String playId, String videoId, List<String> exceptionList, List<String> logList) {
        // The "2" error listener takes no arguments, so it learns only that an error happened, not
        // frameworkErr or implErr.
        callOnErrorListener2();
        if (onErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null) {
                        // frameworkErr and implErr are passed through unchanged; no mapping to
                        // ErrorReason happens on this path, unlike the play-error path.
                        onErrorListener.onError(mediaPlayer, frameworkErr, implErr);
                    }
                }
            });
        }
        // As with play errors, log extraction runs synchronously on the caller's thread after the
        // posts, independent of registered listeners.
        PolyvLogFile.extractLogcat2File(playId, videoId, exceptionList, logList);
    }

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
     * what and extra reach both info listeners unchanged; only the plain listener also gets the
     * player.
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

    /**
     * Private helper posted before the plain info listener so the "2" listener sees each info
     * event first.
     */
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
     * Seek completion carries no position; the "2" listener gets no arguments and the plain one
     * only the player.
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
     * Width, height and the sample aspect ratio numerator and denominator are forwarded as given;
     * nothing here divides them, so a zero sarDen reaches the listeners as is.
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

    /**
     * Gets the same four values as the plain size listener, without the player.
     */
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
     * Gesture events have no "2" variant; start and end are passed through unchanged to the single
     * callback method.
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

    /**
     * Same pattern as the left-up gesture: one optional listener, posted to the main thread,
     * re-checked before running.
     */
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

    /**
     * The four region gestures differ only in the field they read; start and end are forwarded as
     * received.
     */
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
     * Swipe events use the same start/end flags as the vertical gestures and are posted the same
     * way.
     */
    protected void callOnGestureSwipeLeftListener(final boolean start, final boolean end) {
        if (onGestureSwipeLeftListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureSwipeLeftListener != null) {
                        onGestureSwipeLeftListener.callback(start, end);
                    }
                }
            });
        }
    }

    protected void callOnGestureSwipeRightListener(final boolean start, final boolean end) {
        if (onGestureSwipeRightListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onGestureSwipeRightListener != null) {
                        onGestureSwipeRightListener.callback(start, end);
                    }
                }
            });
        }
    }

    /**
     * Click uses the same two-flag callback shape as the swipe and region gestures.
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
     * Advertisement and teaser listeners are never invoked in this class; these getters let
     * subclasses read the current registration, which may be null, and call it themselves.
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
     * Nulls all listener fields, the advertisement and teaser ones included. Runnables already
     * queued are not removed from the Handler, but their inner null check makes them skip the
     * callback; a listener registered again before they run would receive them.
     */
    protected void clearListener() {
        onBufferingUpdateListener = null;
        onBufferingUpdateListener2 = null;
        onPlayPauseListener = null;
        onPreloadPlayListener = null;
        onVideoStatusListener = null;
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
        onGestureLeftUpListener = null;
        onGestureLeftDownListener = null;
        onGestureRightUpListener = null;
        onGestureRightDownListener = null;
        onGestureSwipeLeftListener = null;
        onGestureSwipeRightListener = null;
        onGestureClickListener = null;
    }
}
