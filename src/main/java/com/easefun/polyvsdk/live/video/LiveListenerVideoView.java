/*
 * Keeps one optional listener for each playback, gesture, cover, marquee and live-state event, and
 * delivers events to them on the Handler's thread. The setters from IPolyvLiveListenerRegistry
 * overwrite the matching field, so at most one listener per event is held and passing null
 * unregisters it. Events enter through the protected callOn methods: each checks its field, posts
 * a Runnable, and the Runnable reads the field again before invoking it. clearListener resets
 * every field, after which any Runnable already queued finds null and does nothing.
 */
package com.easefun.polyvsdk.live.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.easefun.polyvsdk.live.vo.PolyvLiveMarqueeVo;

/**
 * 直播监听类，主要对监听回调的接管和再封装
 *
 */
class LiveListenerVideoView extends BaseVideoView implements IPolyvLiveListenerRegistry {

    // <editor-fold defaultstate="collapsed" desc="变量">

    // 监听类
    protected PolyvLiveVideoViewListener.OnBufferingUpdateListener bufferingUpdateListener = null;
    /**
     * Like the buffering field above, every listener field starts null, is replaced whole by its
     * setter, and is read again inside each posted Runnable, so a change made after an event is
     * posted still decides who receives it.
     */
    protected PolyvLiveVideoViewListener.OnVideoPlayListener videoPlayListener = null;
    protected PolyvLiveVideoViewListener.OnVideoPauseListener videoPauseListener = null;
    protected PolyvLiveVideoViewListener.OnVideoPlayErrorListener videoPlayErrorListener = null;
    protected PolyvLiveVideoViewListener.OnCompletionListener completionListener = null;
    protected PolyvLiveVideoViewListener.OnPreparedListener preparedListener = null;
    protected PolyvLiveVideoViewListener.OnErrorListener errorListener = null;
    protected PolyvLiveVideoViewListener.OnInfoListener infoListener = null;
    protected PolyvLiveVideoViewListener.OnSeekCompleteListener seekCompleteListener = null;
    protected PolyvLiveVideoViewListener.OnVideoSizeChangedListener videoSizeChangedListener = null;
    /**
     * These two fields are stored by their setters and reset by clearListener in the same way as
     * the rest.
     */
    protected PolyvLiveVideoViewListener.OnAdvertisementOutListener advertisementOutListener = null;
    protected PolyvLiveVideoViewListener.OnAdvertisementCountDownListener advertisementCountDownListener = null;
    protected PolyvLiveVideoViewListener.OnCoverImageOutListener coverImageOutListener = null;
    protected PolyvLiveVideoViewListener.OnWillPlayWaittingListener willPlayWaittingListener = null;
    protected PolyvLiveVideoViewListener.OnNoLiveAtPresentListener noLiveAtPresentListener = null;
    protected PolyvLiveVideoViewListener.OnGetMarqueeVoListener getMarqueeVoListener = null;
    protected PolyvLiveVideoViewListener.OnNoLivePlaybackListener noLivePlaybackListener = null;
    /**
     * The gesture listeners each get two booleans that are passed through exactly as the matching
     * callOn method received them; this class never interprets them.
     */
    protected PolyvLiveVideoViewListener.OnGestureLeftUpListener gestureLeftUpListener = null;
    protected PolyvLiveVideoViewListener.OnGestureLeftDownListener gestureLeftDownListener = null;
    protected PolyvLiveVideoViewListener.OnGestureRightUpListener gestureRightUpListener = null;
    protected PolyvLiveVideoViewListener.OnGestureRightDownListener gestureRightDownListener = null;
    protected PolyvLiveVideoViewListener.OnGestureSwipeLeftListener gestureSwipeLeftListener = null;
    protected PolyvLiveVideoViewListener.OnGestureSwipeRightListener gestureSwipeRightListener = null;
    protected PolyvLiveVideoViewListener.OnGestureClickListener gestureClickListener = null;

    // 用于投递回调的Handler
    private Handler handler = new Handler();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="构造函数">
    public LiveListenerVideoView(Context context) {
        // The handler field is built during construction, before these bodies run, with the
        // no-argument Handler constructor, so it binds to the Looper of the thread that constructs
        // the view. Constructing on a thread without a Looper makes that throw, and every listener
        // call later runs on that thread.
        super(context);
    }

    /**
     * Form used when the view is inflated from layout XML; the attributes go straight to
     * BaseVideoView.
     */
    public LiveListenerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as above with a default style attribute, passed through unchanged.
     */
    public LiveListenerVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TargetApi(21) only suppresses the lint warning for the four-argument View constructor, which
     * exists from API 21; callers on older releases must avoid this form themselves.
     */
    @TargetApi(21)
    public LiveListenerVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="监听器注册方法">
    @Override
    public void setOnBufferingUpdateListener(PolyvLiveVideoViewListener.OnBufferingUpdateListener listener) {
        // Each setter keeps one listener per event: a second call replaces the first, and null
        // stops delivery, including for events already posted but not yet run.
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void setOnVideoPlayListener(PolyvLiveVideoViewListener.OnVideoPlayListener listener) {
        videoPlayListener = listener;
    }

    @Override
    public void setOnVideoPauseListener(PolyvLiveVideoViewListener.OnVideoPauseListener listener) {
        videoPauseListener = listener;
    }

    @Override
    public void setOnVideoPlayErrorListener(PolyvLiveVideoViewListener.OnVideoPlayErrorListener listener) {
        videoPlayErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(PolyvLiveVideoViewListener.OnCompletionListener listener) {
        completionListener = listener;
    }

    @Override
    public void setOnPreparedListener(PolyvLiveVideoViewListener.OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnErrorListener(PolyvLiveVideoViewListener.OnErrorListener listener) {
        errorListener = listener;
    }

    @Override
    public void setOnInfoListener(PolyvLiveVideoViewListener.OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(PolyvLiveVideoViewListener.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(PolyvLiveVideoViewListener.OnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    @Override
    public void setOnAdvertisementOutListener(PolyvLiveVideoViewListener.OnAdvertisementOutListener listener) {
        advertisementOutListener = listener;
    }

    @Override
    public void setOnAdvertisementCountDownListener(PolyvLiveVideoViewListener.OnAdvertisementCountDownListener listener) {
        advertisementCountDownListener = listener;
    }

    @Override
    public void setOnCoverImageOutListener(PolyvLiveVideoViewListener.OnCoverImageOutListener listener) {
        coverImageOutListener = listener;
    }

    @Override
    public void setOnWillPlayWaittingListener(PolyvLiveVideoViewListener.OnWillPlayWaittingListener listener) {
        willPlayWaittingListener = listener;
    }

    @Override
    public void setOnNoLiveAtPresentListener(PolyvLiveVideoViewListener.OnNoLiveAtPresentListener listener) {
        noLiveAtPresentListener = listener;
    }

    @Override
    public void setOnNoLivePlaybackListener(PolyvLiveVideoViewListener.OnNoLivePlaybackListener listener) {
        noLivePlaybackListener = listener;
    }

    @Override
    public void setOnGetMarqueeVoListener(PolyvLiveVideoViewListener.OnGetMarqueeVoListener listener) {
        getMarqueeVoListener = listener;
    }

    @Override
    public void setOnGestureLeftUpListener(PolyvLiveVideoViewListener.OnGestureLeftUpListener listener) {
        gestureLeftUpListener = listener;
    }

    @Override
    public void setOnGestureLeftDownListener(PolyvLiveVideoViewListener.OnGestureLeftDownListener listener) {
        gestureLeftDownListener = listener;
    }

    @Override
    public void setOnGestureRightUpListener(PolyvLiveVideoViewListener.OnGestureRightUpListener listener) {
        gestureRightUpListener = listener;
    }

    @Override
    public void setOnGestureRightDownListener(PolyvLiveVideoViewListener.OnGestureRightDownListener listener) {
        gestureRightDownListener = listener;
    }

    @Override
    public void setOnGestureSwipeRightListener(PolyvLiveVideoViewListener.OnGestureSwipeRightListener listener) {
        gestureSwipeRightListener = listener;
    }

    @Override
    public void setOnGestureSwipeLeftListener(PolyvLiveVideoViewListener.OnGestureSwipeLeftListener listener) {
        gestureSwipeLeftListener = listener;
    }

    @Override
    public void setOnGestureClickListener(PolyvLiveVideoViewListener.OnGestureClickListener listener) {
        gestureClickListener = listener;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="监听回调方法">
    protected void callOnBufferingUpdateListener(final int percent) {
        // The outer check skips posting entirely when nobody listens. percent is final so the
        // anonymous Runnable can capture it, and it keeps the value from call time, not a later
        // one.
        if (bufferingUpdateListener != null) {
            // post queues the Runnable at the end of the handler's message queue, so the listener
            // runs later even when this is called on the handler's own thread, and events reach
            // listeners in the order they were posted.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Second check is needed because a setter or clearListener may null the field
                    // between post and run; without it that case throws NullPointerException.
                    // Because the field is read here, a listener swapped in meanwhile receives the
                    // event instead of the one present at post time.
                    if (bufferingUpdateListener != null)
                        bufferingUpdateListener.onBufferingUpdate(percent);
                }
            });
        }
    }

    /**
     * Same post-and-recheck pattern as the buffering callback, with no data to carry.
     */
    protected void callOnVideoPlayListener() {
        if (videoPlayListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayListener != null)
                        videoPlayListener.onPlay();
                }
            });
        }
    }

    /**
     * Pause follows the same pattern; a pause posted just before clearListener is silently
     * dropped.
     */
    protected void callOnVideoPauseListener() {
        if (videoPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPauseListener != null) {
                        videoPauseListener.onPause();
                    }
                }
            });
        }
    }

    /**
     * reason is annotated non-null and forwarded unchanged; the annotation is a lint hint and
     * nothing checks it at run time.
     */
    protected void callOnVideoPlayErrorListener(@NonNull final PolyvLivePlayErrorReason reason) {
        if (videoPlayErrorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayErrorListener != null) {
                        videoPlayErrorListener.onVideoPlayError(reason);
                    }
                }
            });
        }
    }

    /**
     * Completion is delivered asynchronously like the others, so it lands after any events already
     * waiting in the queue.
     */
    protected void callOnCompletionListener() {
        if (completionListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (completionListener != null) {
                        completionListener.onCompletion();
                    }
                }
            });
        }
    }

    /**
     * Prepared is queued, so code right after this call runs before the listener hears about it.
     */
    protected void callOnPreparedListener() {
        if (preparedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                }
            });
        }
    }

    /**
     * Posts only when an error listener is set, then checks again at run time like the other
     * callbacks.
     */
    protected void callOnErrorListener(final int what, final int extra) {
        if (errorListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError();
                    }
                }
            });
        }
    }

    /**
     * what and extra are captured at call time and reach onInfo unchanged, in the same order as
     * given.
     */
    protected void callOnInfoListener(final int what, final int extra) {
        if (infoListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoListener != null) {
                        infoListener.onInfo(what, extra);
                    }
                }
            });
        }
    }

    /**
     * Seek completion uses the same pattern and carries no data.
     */
    protected void callOnSeekCompleteListener() {
        if (seekCompleteListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete();
                    }
                }
            });
        }
    }

    /**
     * All four values pass through untouched; sarNum and sarDen are forwarded as a pair so the
     * listener can form the ratio itself, for example sarNum 4 and sarDen 3 describe a 4/3 sample
     * aspect ratio.
     */
    protected void callOnVideoSizeChangedListener(final int width, final int height, final int sarNum, final int sarDen) {
        if (videoSizeChangedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoSizeChangedListener != null) {
                        videoSizeChangedListener.onVideoSizeChanged(width, height, sarNum, sarDen);
                    }
                }
            });
        }
    }

    /**
     * isShow and isVertical are forwarded as given; the recheck inside run guards against the
     * listener being removed before the queued call runs.
     */
    protected void callOnGestureLeftUpListener(final boolean isShow, final boolean isVertical) {
        if (gestureLeftUpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureLeftUpListener != null) {
                        gestureLeftUpListener.callback(isShow, isVertical);
                    }
                }
            });
        }
    }

    /**
     * Same as the left-up gesture, routed to its own listener.
     */
    protected void callOnGestureLeftDownListener(final boolean isShow, final boolean isVertical) {
        if (gestureLeftDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureLeftDownListener != null) {
                        gestureLeftDownListener.callback(isShow, isVertical);
                    }
                }
            });
        }
    }

    /**
     * Right-side counterpart of the left-up gesture, with the same two flags.
     */
    protected void callOnGestureRightUpListener(final boolean isShow, final boolean isVertical) {
        if (gestureRightUpListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureRightUpListener != null) {
                        gestureRightUpListener.callback(isShow, isVertical);
                    }
                }
            });
        }
    }

    /**
     * Right-side counterpart of the left-down gesture.
     */
    protected void callOnGestureRightDownListener(final boolean isShow, final boolean isVertical) {
        if (gestureRightDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureRightDownListener != null) {
                        gestureRightDownListener.callback(isShow, isVertical);
                    }
                }
            });
        }
    }

    /**
     * up and isFirst are captured at call time, so rapid swipes each post their own Runnable and
     * arrive in order with their own flags.
     */
    protected void callOnGestureSwipeLeftListener(final boolean up, final boolean isFirst) {
        if (gestureSwipeLeftListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureSwipeLeftListener != null) {
                        gestureSwipeLeftListener.callback(up, isFirst);
                    }
                }
            });
        }
    }

    /**
     * Mirror of the swipe-left path for the right direction.
     */
    protected void callOnGestureSwipeRightListener(final boolean up, final boolean isFirst) {
        if (gestureSwipeRightListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureSwipeRightListener != null) {
                        gestureSwipeRightListener.callback(up, isFirst);
                    }
                }
            });
        }
    }

    /**
     * up and isDouble are forwarded as given; nothing here tells a single tap from a double one.
     */
    protected void callOnGestureClickListener(final boolean up, final boolean isDouble) {
        if (gestureClickListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gestureClickListener != null) {
                        gestureClickListener.callback(up, isDouble);
                    }
                }
            });
        }
    }

    /**
     * Both strings go through unchanged, null included; no check is made on them here.
     */
    protected void callOnCoverImageOutListener(final String coverImageUrl, final String defaultCoverImage) {
        if (coverImageOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (coverImageOutListener != null) {
                        coverImageOutListener.onOut(coverImageUrl, defaultCoverImage);
                    }
                }
            });
        }
    }

    /**
     * The flag is captured per call, so posting true then false delivers true first and false
     * second.
     */
    protected void callOnWillPlayWaittingListener(final boolean willPlayWaitting) {
        if (willPlayWaittingListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (willPlayWaittingListener != null) {
                        willPlayWaittingListener.onWillPlayWaitting(willPlayWaitting);
                    }
                }
            });
        }
    }

    /**
     * No payload; posted only when a listener exists at call time and invoked only if one still
     * exists at run time.
     */
    protected void callOnNoLiveAtPresentListener() {
        if (noLiveAtPresentListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (noLiveAtPresentListener != null) {
                        noLiveAtPresentListener.onNoLiveAtPresent();
                    }
                }
            });
        }
    }

    /**
     * All four values are captured at call time; later changes to the caller's variables don't
     * affect what the listener receives.
     */
    protected void callOnNoLivePlaybackListener(final String notice, final String channelId, final String sessionId, final boolean isListenMode) {
        if (noLivePlaybackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (noLivePlaybackListener != null) {
                        noLivePlaybackListener.onNoLivePlayback(notice, channelId, sessionId, isListenMode);
                    }
                }
            });
        }
    }

    /**
     * The marquee object is captured by reference, so any change made to it after this call but
     * before the Runnable runs is what the listener sees.
     */
    protected void callOnGetMarqueeVoListener(final PolyvLiveMarqueeVo marqueeVo) {
        if (getMarqueeVoListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (getMarqueeVoListener != null) {
                        getMarqueeVoListener.onGetMarqueeVo(marqueeVo);
                    }
                }
            });
        }
    }
    // </editor-fold>

    protected void clearListener() {
        // Only the fields are reset; Runnables already queued stay in the handler's queue, but
        // each finds its field null and returns without calling anything. A listener set again
        // after this call still receives those queued events, since the field is read when each
        // Runnable runs.
        bufferingUpdateListener = null;
        videoPlayListener = null;
        videoPauseListener = null;
        videoPlayErrorListener = null;
        completionListener = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        advertisementOutListener = null;
        advertisementCountDownListener = null;
        coverImageOutListener = null;
        willPlayWaittingListener = null;
        noLiveAtPresentListener = null;
        noLivePlaybackListener = null;
        getMarqueeVoListener = null;
        gestureLeftUpListener = null;
        gestureLeftDownListener = null;
        gestureRightUpListener = null;
        gestureRightDownListener = null;
        gestureSwipeLeftListener = null;
        gestureSwipeRightListener = null;
        gestureClickListener = null;
    }
}
