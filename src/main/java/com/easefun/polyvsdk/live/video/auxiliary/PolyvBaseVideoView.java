/*
 * Two kinds of listener live side by side. The raw IMediaPlayer callbacks go straight to the
 * control object, while the typed PolyvLiveVideoViewListener callbacks stay in fields here and are
 * fired by subclasses through the protected callOn* methods. A subclass must hand in its control
 * before any player call, since no forwarding method checks for null. Each callOn* method tests
 * its listener twice: once to avoid posting when nobody listens, and again when the post runs.
 * clearListener drops all twelve typed listeners at once, which turns any delivery still queued
 * into a no-op.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;
import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;

/**
 * Base of the auxiliary (advert) view: passes every PolyvVideoViewControl call to the container
 * given to initIPolyvAdvertIjkVideoView, and holds the typed listeners. The callOn* methods post
 * to the Looper of the thread that built the view (as LiveListenerVideoView does); a listener
 * cleared before the post runs is skipped.
 */
class PolyvBaseVideoView extends FrameLayout implements PolyvVideoViewControl, PolyvLiveListenerSetter {

    /**
     * Protected so that subclasses can call the control directly. It is null until
     * initIPolyvAdvertIjkVideoView, so any forwarded call made earlier throws
     * NullPointerException.
     */
    protected PolyvVideoViewControl videoViewControl = null;
    /**
     * Created with the no-argument constructor during field initialisation, so building the view
     * on a thread that has no Looper throws a RuntimeException right here.
     */
    private final Handler handler = new Handler();
    /**
     * Each typed listener is read again inside the posted Runnable. The listener held in the field
     * when the post runs is the one called, not the one present when the event happened.
     */
    private PolyvLiveVideoViewListener.OnVideoPlayListener videoPlayListener = null;
    private PolyvLiveVideoViewListener.OnVideoPauseListener videoPauseListener = null;
    private PolyvLiveVideoViewListener.OnCompletionListener completionListener = null;
    private PolyvLiveVideoViewListener.OnPreparedListener preparedListener = null;
    private PolyvLiveVideoViewListener.OnErrorListener errorListener = null;
    private PolyvLiveVideoViewListener.OnInfoListener infoListener = null;
    private PolyvLiveVideoViewListener.OnSeekCompleteListener seekCompleteListener = null;
    private PolyvLiveVideoViewListener.OnVideoSizeChangedListener videoSizeChangedListener = null;
    private PolyvLiveVideoViewListener.OnAdvertisementOutListener advertisementOutListener = null;
    private PolyvLiveVideoViewListener.OnAdvertisementCountDownListener advertisementCountDownListener = null;
    private PolyvLiveVideoViewListener.OnRemindCallbackListener remindCallbackListener = null;
    private PolyvLiveVideoViewListener.OnAuxiliaryPlayEndListener auxiliaryPlayEndListener = null;

    /**
     * None of the constructors set the control; the subclass must call
     * initIPolyvAdvertIjkVideoView afterwards.
     */
    public PolyvBaseVideoView(Context context) {
        super(context);
    }

    public PolyvBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this one must not be
     * called on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvBaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A later call replaces the control for all following calls, and nothing is detached from the
     * previous control here.
     */
    protected void initIPolyvAdvertIjkVideoView(PolyvVideoViewControl videoViewControl) {
        this.videoViewControl = videoViewControl;
    }

    @Override
    public void setRender(int render) {
        videoViewControl.setRender(render);
    }

    @Override
    public void setVideoPath(String path) {
        videoViewControl.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        videoViewControl.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        videoViewControl.stopPlayback();
    }

    /**
     * Overloaded with the typed setter further down: an IMediaPlayer listener is forwarded to the
     * control, while a PolyvLiveVideoViewListener one is stored here. A bare null argument will
     * not compile, because it matches both overloads.
     */
    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        videoViewControl.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        videoViewControl.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        videoViewControl.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        videoViewControl.setOnInfoListener(listener);
    }

    /**
     * Only the control is released; the typed listeners stay set until clearListener runs.
     */
    @Override
    public void release(boolean cleartargetstate) {
        videoViewControl.release(cleartargetstate);
    }

    @Override
    public boolean isInPlaybackStateForwarding() {
        return videoViewControl.isInPlaybackStateForwarding();
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return videoViewControl.getMediaPlayer();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return videoViewControl.getSurfaceHolder();
    }

    @Override
    public void clearUri() {
        videoViewControl.clearUri();
    }

    /**
     * Both state codes come straight from the control, and no copy is kept here.
     */
    @Override
    public int getStatePauseCode() {
        return videoViewControl.getStatePauseCode();
    }

    @Override
    public int getCurrentState() {
        return videoViewControl.getCurrentState();
    }

    /**
     * Forwarded without firing callOnVideoPlayListener; subclasses decide when the typed play
     * event is sent.
     */
    @Override
    public void start() {
        videoViewControl.start();
    }

    /**
     * Forwarded without firing callOnVideoPauseListener, in the same way as start.
     */
    @Override
    public void pause() {
        videoViewControl.pause();
    }

    @Override
    public int getDuration() {
        return videoViewControl.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return videoViewControl.getCurrentPosition();
    }

    /**
     * Forwarded at once; this class reports a finished seek only when a subclass calls
     * callOnSeekCompleteListener.
     */
    @Override
    public void seekTo(int pos) {
        videoViewControl.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return videoViewControl.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return videoViewControl.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return videoViewControl.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return videoViewControl.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return videoViewControl.canSeekForward();
    }

    @Override
    public int getAudioSessionId() {
        return videoViewControl.getAudioSessionId();
    }

    /**
     * Setting null stops future deliveries and also any delivery already posted, because the
     * posted Runnable reads the field again.
     */
    @Override
    public void setOnVideoPlayListener(PolyvLiveVideoViewListener.OnVideoPlayListener listener) {
        videoPlayListener = listener;
    }

    @Override
    public void setOnVideoPauseListener(PolyvLiveVideoViewListener.OnVideoPauseListener listener) {
        videoPauseListener = listener;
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

    /**
     * One listener receives two events: callOnAdvertisementOutListenerOut calls onOut, and
     * callOnAdvertisementOutListenerClick calls onClick.
     */
    @Override
    public void setOnAdvertisementOutListener(PolyvLiveVideoViewListener.OnAdvertisementOutListener listener) {
        advertisementOutListener = listener;
    }

    /**
     * This listener is shared by the per-tick countdown and the end event.
     */
    @Override
    public void setOnAdvertisementCountDownListener(PolyvLiveVideoViewListener.OnAdvertisementCountDownListener listener) {
        advertisementCountDownListener = listener;
    }

    @Override
    public void setOnRemindCallback(PolyvLiveVideoViewListener.OnRemindCallbackListener listener) {
        remindCallbackListener = listener;
    }

    @Override
    public void setOnAuxiliaryPlayEndListener(PolyvLiveVideoViewListener.OnAuxiliaryPlayEndListener listener) {
        auxiliaryPlayEndListener = listener;
    }

    /**
     * The outer check skips the post when nothing listens, and the inner check covers a listener
     * cleared or replaced before the Runnable runs. Even on the Looper's own thread, delivery
     * waits until the current message finishes.
     */
    protected void callOnVideoPlayListener() {
        if (videoPlayListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoPlayListener != null) {
                        videoPlayListener.onPlay();
                    }
                }
            });
        }
    }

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
     * what and extra are captured as final copies at call time, so the posted delivery sees this
     * call's values even if another event follows before it runs.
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
     * Each call's four values are copied into its own Runnable, so two quick size changes are
     * delivered in posting order, each with its own values.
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
     * The same adMatter reference is handed to onOut, and no copy is made here.
     */
    protected void callOnAdvertisementOutListenerOut(final PolyvLiveChannelVO.ADMatter adMatter) {
        if (advertisementOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementOutListener != null) {
                        advertisementOutListener.onOut(adMatter);
                    }
                }
            });
        }
    }

    /**
     * Shares the out listener with the method above, but calls onClick with the adMatter
     * reference.
     */
    protected void callOnAdvertisementOutListenerClick(final PolyvLiveChannelVO.ADMatter adMatter) {
        if (advertisementOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementOutListener != null) {
                        advertisementOutListener.onClick(adMatter);
                    }
                }
            });
        }
    }

    /**
     * remaining is copied per call, so a countdown of 3, 2, 1 posts three deliveries in that
     * order.
     */
    protected void callOnAdvertisementCountDownListenerCountDown(final int remaining) {
        if (advertisementCountDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementCountDownListener != null) {
                        advertisementCountDownListener.onCountDown(remaining);
                    }
                }
            });
        }
    }

    /**
     * Goes to the same countdown listener as the ticks, but through onEnd with the adMatter
     * reference.
     */
    protected void callOnAdvertisementCountDownListenerEnd(final PolyvLiveChannelVO.ADMatter adMatter) {
        if (advertisementCountDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementCountDownListener != null) {
                        advertisementCountDownListener.onEnd(adMatter);
                    }
                }
            });
        }
    }

    protected void callOnRemindCallbackListener() {
        if (remindCallbackListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (remindCallbackListener != null) {
                        remindCallbackListener.callback();
                    }
                }
            });
        }
    }

    /**
     * remindNotified is passed through unchanged to onEnd.
     */
    protected void callOnAuxiliaryPlayEndListener(final boolean remindNotified) {
        if (auxiliaryPlayEndListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (auxiliaryPlayEndListener != null) {
                        auxiliaryPlayEndListener.onEnd(remindNotified);
                    }
                }
            });
        }
    }

    /**
     * Nulls all twelve typed listeners, but leaves the IMediaPlayer listeners on the control and
     * removes nothing from the handler queue. Queued Runnables still run, find null fields and do
     * nothing.
     */
    protected void clearListener() {
        videoPlayListener = null;
        videoPauseListener = null;
        completionListener = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        advertisementOutListener = null;
        advertisementCountDownListener = null;
        remindCallbackListener = null;
        auxiliaryPlayEndListener = null;
    }
}
