/*
 * Stores the listeners a client registers on the auxiliary video view and fires them for playback,
 * advertisement, teaser, remind and end-of-play events. Each setter keeps one listener per kind
 * and replaces any earlier one. The protected call methods post their callback to a Handler on the
 * main looper, so listeners run on the UI thread whichever thread raised the event, and the call
 * returns before the listener runs. Every call checks its field before posting and again inside
 * the Runnable, so a listener removed by clearListener in between is skipped. Advertisement events
 * reach both the original and the "2" listener interfaces.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAuxiliaryPlayEndListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnRemindCallbackListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;

/**
 * Extends the delegating frame, so one object both controls playback through the inherited proxy
 * methods and reports events through the listeners held here.
 */
class PolyvAuxiliaryVideoViewListenerEvent extends PolyvAuxiliaryFrameProxy implements IPolyvAuxiliaryVideoViewListenerEvent {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private IPolyvOnPlayPauseListener playPauseListener = null;
    /**
     * Receives onCompletion only after playPauseListener has received its own onCompletion,
     * because callOnCompletionListener queues that one first.
     */
    private IPolyvOnCompletionListener2 completionListener = null;
    private IPolyvOnPreparedListener2 preparedListener = null;
    private IPolyvOnErrorListener2 errorListener = null;
    private IPolyvOnInfoListener2 infoListener = null;
    private IPolyvOnSeekCompleteListener2 seekCompleteListener = null;
    private IPolyvOnVideoSizeChangedListener2 videoSizeChangedListener = null;
    //tip callback
    private IPolyvOnRemindCallbackListener remindCallbackListener = null;
    //广告出去
    private IPolyvOnAdvertisementOutListener advertisementOutListener = null;
    /**
     * Second form of the ad-out listener. It receives the PolyvADMatterVO object as given, while
     * advertisementOutListener receives the value returned by PolyvADMatterVO.copyToADMatter. Both
     * may be set at once, and then both fire for the same ad.
     */
    private IPolyvOnAdvertisementOutListener2 advertisementOutListener2 = null;
    //广告计数
    private IPolyvOnAdvertisementCountDownListener advertisementCountDownListener = null;
    //广告事件
    private IPolyvOnAdvertisementEventListener advertisementEventListener = null;
    /**
     * Counterpart of advertisementEventListener that gets the PolyvADMatterVO object itself for
     * show and click events; both forms fire when both are set.
     */
    private IPolyvOnAdvertisementEventListener2 advertisementEventListener2 = null;
    //片头出去
    private IPolyvOnTeaserOutListener teaserOutListener = null;
    //片头计数
    private IPolyvOnTeaserCountDownListener teaserCountDownListener = null;
    //预设播放结束
    private IPolyvOnAuxiliaryPlayEndListener auxiliaryPlayEndListener = null;

    /**
     * Bound to the main looper when the object is built, so every posted Runnable runs on the UI
     * thread in the order it was posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="重写构造函数">
    public PolyvAuxiliaryVideoViewListenerEvent(Context context) {
        super(context);
    }

    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, hence the annotation; on
     * older versions only the other three constructors can be used.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    // </editor-fold>

    @Override
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener) {
        // Passing null unregisters. Only one listener of each kind is kept, so a second call
        // replaces the first without notice.
        this.playPauseListener = listener;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 onCompletionListener) {
        this.completionListener = onCompletionListener;
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 onPreparedListener) {
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener2 onErrorListener) {
        this.errorListener = onErrorListener;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 onInfoListener) {
        this.infoListener = onInfoListener;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 onSeekCompleteListener) {
        this.seekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener) {
        this.videoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnRemindCallback(IPolyvOnRemindCallbackListener remindCallbackListener) {
        this.remindCallbackListener = remindCallbackListener;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener advertisementOutListener) {
        this.advertisementOutListener = advertisementOutListener;
    }

    /**
     * Overloaded by parameter type with the IPolyvOnAdvertisementOutListener setter, so a bare
     * null argument needs a cast to choose which field it clears.
     */
    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 advertisementOutListener) {
        this.advertisementOutListener2 = advertisementOutListener;
    }

    @Override
    public void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener advertisementCountDownListener) {
        this.advertisementCountDownListener = advertisementCountDownListener;
    }

    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener advertisementEventListener) {
        this.advertisementEventListener = advertisementEventListener;
    }

    /**
     * Same overload pattern as the ad-out setters; each interface has its own field, and setting
     * one leaves the other in place.
     */
    @Override
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 advertisementEventListener2) {
        this.advertisementEventListener2 = advertisementEventListener2;
    }

    @Override
    public void setOnTeaserOutListener(IPolyvOnTeaserOutListener teaserOutListener) {
        this.teaserOutListener = teaserOutListener;
    }

    @Override
    public void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener teaserCountDownListener) {
        this.teaserCountDownListener = teaserCountDownListener;
    }

    @Override
    public void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener onAuxiliaryPlayEndListener) {
        this.auxiliaryPlayEndListener = onAuxiliaryPlayEndListener;
    }

    // <editor-fold defaultstate="collapsed" desc="辅助方法">
    protected void callOnPlayPauseListenerPlay() {
        // The outer check avoids posting when nobody listens. The inner check is needed because
        // run() reads the field again at run time, so a clearListener or setter call made after
        // the post decides who, if anyone, is told.
        if (playPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playPauseListener != null) {
                        playPauseListener.onPlay();
                    }
                }
            });
        }
    }

    protected void callOnPlayPauseListenerPause() {
        if (playPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playPauseListener != null) {
                        playPauseListener.onPause();
                    }
                }
            });
        }
    }

    /**
     * Also reached from callOnCompletionListener, so one completion event reaches both
     * playPauseListener and completionListener.
     */
    protected void callOnPlayPauseListenerCompletion() {
        if (playPauseListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (playPauseListener != null) {
                        playPauseListener.onCompletion();
                    }
                }
            });
        }
    }

    protected void callOnCompletionListener() {
        // Queued first, so on the main looper playPauseListener.onCompletion runs before
        // completionListener.onCompletion. Moving this call below the post would reverse that
        // order.
        callOnPlayPauseListenerCompletion();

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

    protected void callOnErrorListener() {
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
     * what and extra are final so the anonymous Runnable can capture them. They reach the listener
     * unchanged, with no filtering of codes here.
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
     * All four values are captured at call time and forwarded as received; no aspect ratio is
     * computed here, so a zero sar_den reaches the listener unchanged.
     */
    protected void callOnVideoSizeChangedListener(final int width, final int height, final int sar_num, final int sar_den) {
        if (videoSizeChangedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoSizeChangedListener != null) {
                        videoSizeChangedListener.onVideoSizeChanged(width, height, sar_num, sar_den);
                    }
                }
            });
        }
    }

    //tip callback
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

    //广告出去
    protected void callOnAdvertisementOutListenerOut(@NonNull final PolyvADMatterVO adMatter) {
        // The "2" listener's Runnable is queued first, so for the same ad it runs before the
        // original listener.
        callAdvertisementOutListener2(adMatter);

        if (advertisementOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementOutListener != null) {
                        // copyToADMatter is evaluated inside run(), on the main thread when the
                        // Runnable executes, not on the thread that raised the event.
                        advertisementOutListener.onOut(PolyvADMatterVO.copyToADMatter(adMatter));
                    }
                }
            });
        }
    }

    /**
     * Private and reached only through callOnAdvertisementOutListenerOut, so the two ad-out forms
     * always fire together and never one alone.
     */
    private void callAdvertisementOutListener2(@NonNull final PolyvADMatterVO adMatter) {
        if (advertisementOutListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementOutListener2 != null) {
                        advertisementOutListener2.onOut(adMatter);
                    }
                }
            });
        }
    }

    //广告计数
    protected void callOnAdvertisementCountDownListenerCountDown(final int num) {
        // num is passed through as given; this class keeps no countdown state of its own.
        if (advertisementCountDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementCountDownListener != null) {
                        advertisementCountDownListener.onCountDown(num);
                    }
                }
            });
        }
    }

    /**
     * Fires on the same advertisementCountDownListener as the tick method. Its order relative to
     * earlier ticks follows the order in which the caller invoked the two methods.
     */
    protected void callOnAdvertisementCountDownListenerEnd() {
        if (advertisementCountDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementCountDownListener != null) {
                        advertisementCountDownListener.onEnd();
                    }
                }
            });
        }
    }

    //广告事件
    protected void callOnAdvertisementEventListenerShow(final PolyvADMatterVO adMatterVO) {
        // Same ordering as ad-out: the "2" listener's show is queued before the original
        // listener's show.
        callAdvertisementEventListener2Show(adMatterVO);

        if (advertisementEventListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementEventListener != null) {
                        advertisementEventListener.onShow(PolyvADMatterVO.copyToADMatter(adMatterVO));
                    }
                }
            });
        }
    }

    private void callAdvertisementEventListener2Show(final PolyvADMatterVO adMatter) {
        if (advertisementEventListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementEventListener2 != null) {
                        advertisementEventListener2.onShow(adMatter);
                    }
                }
            });
        }
    }

    /**
     * Click events follow the same rule: the "2" listener first with the object as given, then the
     * original listener with the copyToADMatter result.
     */
    protected void callOnAdvertisementEventListenerClick(final PolyvADMatterVO adMatterVO) {
        callAdvertisementEventListener2Click(adMatterVO);

        if (advertisementEventListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementEventListener != null) {
                        advertisementEventListener.onClick(PolyvADMatterVO.copyToADMatter(adMatterVO));
                    }
                }
            });
        }
    }

    private void callAdvertisementEventListener2Click(final PolyvADMatterVO adMatter) {
        if (advertisementEventListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (advertisementEventListener2 != null) {
                        advertisementEventListener2.onClick(adMatter);
                    }
                }
            });
        }
    }

    //片头出去
    protected void callOnTeaserOutListener(@NonNull final String url) {
        // url is captured and handed over as received.
        if (teaserOutListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (teaserOutListener != null) {
                        teaserOutListener.onOut(url);
                    }
                }
            });
        }
    }

    //片头计数
    protected void callOnTeaserCountDownListener() {
        // Only onEnd is forwarded; no per-tick count reaches teaserCountDownListener from this
        // class.
        if (teaserCountDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (teaserCountDownListener != null) {
                        teaserCountDownListener.onEnd();
                    }
                }
            });
        }
    }

    //预设播放结束
    protected void callOnAuxiliaryPlayEndListenerBeforeEnd(final boolean isSendRemind) {
        // isSendRemind is passed through untouched. Whether a remind is actually sent is decided
        // by the caller, not here.
        if (auxiliaryPlayEndListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (auxiliaryPlayEndListener != null) {
                        auxiliaryPlayEndListener.onBeforeEnd(isSendRemind);
                    }
                }
            });
        }
    }

    /**
     * Before-end and after-end share one listener. They run in the order the caller invokes these
     * two methods, since both post to the same main-thread queue.
     */
    protected void callOnAuxiliaryPlayEndListenerAfterEnd() {
        if (auxiliaryPlayEndListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (auxiliaryPlayEndListener != null) {
                        auxiliaryPlayEndListener.onAfterEnd();
                    }
                }
            });
        }
    }

    /**
     * True when either ad-out form is set, matching the fact that
     * callOnAdvertisementOutListenerOut notifies both.
     */
    protected boolean hasOnAdvertisementOutListener() {
        return advertisementOutListener != null || advertisementOutListener2 != null;
    }

    protected boolean hasOnTeaserOutListener() {
        return teaserOutListener != null;
    }

    /**
     * Nulls every listener field. Runnables already queued still run but find the field null and
     * do nothing. The handler is kept, so listeners can be set again afterwards.
     */
    protected void clearListener() {
        playPauseListener = null;
        completionListener = null;
        preparedListener = null;
        errorListener = null;
        infoListener = null;
        seekCompleteListener = null;
        videoSizeChangedListener = null;
        //tip callback
        remindCallbackListener = null;
        //广告出去
        advertisementOutListener = null;
        advertisementOutListener2 = null;
        //广告计数
        advertisementCountDownListener = null;
        //广告事件
        advertisementEventListener = null;
        advertisementEventListener2 = null;
        //片头出去
        teaserOutListener = null;
        //片头计数
        teaserCountDownListener = null;
        //预设播放结束
        auxiliaryPlayEndListener = null;
    }
    // </editor-fold>
}
