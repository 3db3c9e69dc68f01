/*
 * A video view that holds one listener per playback and auxiliary-playback event (reminders,
 * opening ads, closing ads) and delivers events to them on the main thread. Public setters fill
 * the listener slots, and each new value replaces the old one. Subclasses report events through
 * the protected callOn… methods. Each of these checks its slot, posts a Runnable to a Handler
 * bound to the main Looper, and checks the slot again when the Runnable runs. Opening-ad out, show
 * and click events reach two listener variants: one gets the PolyvADMatterVO as-is, the other gets
 * the value returned by PolyvADMatterVO.copyToADMatter. clearListener empties every slot at once.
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
 * <p/>
 * 描述：支持辅助视频播放监听的视频View
 */
class PolyvAuxiliaryVideoViewListenerEvent
        extends PolyvAuxiliaryForwardingIjkVideoView
        implements IPolyvAuxiliaryVideoViewListenerEvent {
    // <editor-fold defaultstate="collapsed" desc="变量">
    /** 播放/暂停监听器 */
    private IPolyvOnPlayPauseListener onPlayPauseListener = null;
    /** 播放完成监听器 */
    private IPolyvOnCompletionListener2 onCompletionListener = null;
    /** 视频播放器准备完成监听器 */
    private IPolyvOnPreparedListener2 onPreparedListener = null;
    /** 播放异常监听器 */
    private IPolyvOnErrorListener2 onErrorListener = null;
    /** 播放信息监听器 */
    private IPolyvOnInfoListener2 onInfoListener = null;
    /** 跳到指定位置播放完成监听器 */
    private IPolyvOnSeekCompleteListener2 onSeekCompleteListener = null;
    /** 视频尺寸变化监听器 */
    private IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener = null;
    /** 提醒音频回调监听器 */
    private IPolyvOnRemindCallbackListener onRemindCallbackListener = null;
    /** 片头广告退出监听器 */
    private IPolyvOnAdvertisementOutListener onAdvertisementOutListener = null;
    /**
     * Variant of the opening-ad out listener that receives the PolyvADMatterVO itself. It sits
     * beside onAdvertisementOutListener rather than replacing it, so when both are set both are
     * notified.
     */
    private IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener2 = null;
    /** 片头广告倒计时监听器 */
    private IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener = null;
    /** 片头广告事件监听器 */
    private IPolyvOnAdvertisementEventListener onAdvertisementEventListener = null;
    /**
     * Variant of the opening-ad event listener that receives the PolyvADMatterVO unchanged. It is
     * held next to onAdvertisementEventListener, and a show or click event notifies both slots.
     */
    private IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener2 = null;
    /** 片尾广告退出监听器 */
    private IPolyvOnTeaserOutListener onTeaserOutListener = null;
    /** 片尾广告倒计时监听器 */
    private IPolyvOnTeaserCountDownListener onTeaserCountDownListener = null;
    /** 辅助播放(提醒片和广告)播放结束的监听器 */
    private IPolyvOnAuxiliaryPlayEndListener onAuxiliaryPlayEndListener = null;

    /**
     * Main-thread handler that carries every listener callback, so listeners run on the UI thread
     * whichever thread calls a callOn… method. Posts without delay run in the order they were
     * made, which fixes the order in which paired callbacks arrive.
     */
    private Handler handler;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="构造器">

    public PolyvAuxiliaryVideoViewListenerEvent(Context context) {
        super(context);
        // Every constructor must create the handler, because the callOn… methods use it without a
        // null check.
        handler = new Handler(Looper.getMainLooper());
    }

    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(Looper.getMainLooper());
    }

    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The four-argument View constructor exists only from API 21, so callers must check the SDK
     * level before using this overload.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvAuxiliaryVideoViewListenerEvent(Context context, AttributeSet attrs, int defStyleAttr,
                                                int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        handler = new Handler(Looper.getMainLooper());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="公共方法">

    @Override
    public void setOnPlayPauseListener(IPolyvOnPlayPauseListener l) {
        // Setters only store the reference. Passing null removes the listener. Events already
        // posted but not yet run will then find the slot empty and do nothing.
        this.onPlayPauseListener = l;
    }

    @Override
    public void setOnCompletionListener(IPolyvOnCompletionListener2 onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    @Override
    public void setOnPreparedListener(IPolyvOnPreparedListener2 onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    @Override
    public void setOnErrorListener(IPolyvOnErrorListener2 onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void setOnInfoListener(IPolyvOnInfoListener2 onInfoListener) {
        this.onInfoListener = onInfoListener;
    }

    @Override
    public void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 onSeekCompleteListener) {
        this.onSeekCompleteListener = onSeekCompleteListener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener) {
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    @Override
    public void setOnRemindCallback(IPolyvOnRemindCallbackListener onRemindCallbackListener) {
        this.onRemindCallbackListener = onRemindCallbackListener;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener onAdvertisementOutListener) {
        this.onAdvertisementOutListener = onAdvertisementOutListener;
    }

    @Override
    public void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener2) {
        this.onAdvertisementOutListener2 = onAdvertisementOutListener2;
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
    public void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener2) {
        this.onAdvertisementEventListener2 = onAdvertisementEventListener2;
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
    public void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener onAuxiliaryPlayEndListener) {
        this.onAuxiliaryPlayEndListener = onAuxiliaryPlayEndListener;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="受保护的方法">

    /**
     * 回调播放/暂停监听器的播放回调
     */
    protected void callOnPlayPauseListenerPlay() {
        // The outer check avoids posting when nobody listens. The Runnable reads the field again
        // when it runs, so a listener cleared in between is skipped, and a listener swapped in
        // between receives the call instead.
        if (onPlayPauseListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null)
                        onPlayPauseListener.onPlay();
                }
            });
    }

    /**
     * 回调播放/暂停监听器的暂停回调
     */
    protected void callOnPlayPauseListenerPause() {
        if (onPlayPauseListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null)
                        onPlayPauseListener.onPause();
                }
            });
    }

    /**
     * 回调播放/暂停监听器的播放完成回调
     */
    protected void callOnPlayPauseListenerCompletion() {
        if (onPlayPauseListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPlayPauseListener != null)
                        onPlayPauseListener.onCompletion();
                }
            });
    }

    /**
     * 回调播放完成监听器
     */
    protected void callOnCompletionListener() {
        // The play/pause completion is posted before this listener's callback. Because the main
        // handler runs posts in order, onPlayPauseListener.onCompletion always arrives before
        // onCompletionListener.onCompletion.
        callOnPlayPauseListenerCompletion();
        if (onCompletionListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onCompletionListener != null)
                        onCompletionListener.onCompletion();
                }
            });
    }

    /**
     * 回调视频播放器完成准备监听器
     */
    protected void callOnPreparedListener() {
        // Same check, post, recheck pattern as the play/pause callbacks. Nothing is queued when no
        // prepared listener is set.
        if (onPreparedListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onPreparedListener != null)
                        onPreparedListener.onPrepared();
                }
            });
    }

    /**
     * 回调视频播放异常监听器
     */
    protected void callOnErrorListener() {
        if (onErrorListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onErrorListener != null)
                        onErrorListener.onError();
                }
            });
    }

    /**
     * 回调播放信息监听器
     *
     * @param what  信息类型
     * @param extra 附加值
     */
    protected void callOnInfoListener(final int what, final int extra) {
        // what and extra are final so the Runnable can capture them. They reach the listener
        // unchanged and are not interpreted here.
        if (onInfoListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfoListener != null)
                        onInfoListener.onInfo(what, extra);
                }
            });
    }

    /**
     * 回调跳到指定位置播放完成监听器
     */
    protected void callOnSeekCompleteListener() {
        if (onSeekCompleteListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onSeekCompleteListener != null)
                        onSeekCompleteListener.onSeekComplete();
                }
            });
    }

    /**
     * 回调视频尺寸变化监听器
     *
     * @param width    视频宽度
     * @param height   视频高度
     */
    protected void callOnVideoSizeChangedListener(final int width, final int height, final int sar_num,
                                                  final int sar_den) {
        // All four size values are captured and forwarded unchanged. The javadoc above documents
        // only width and height.
        if (onVideoSizeChangedListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSizeChangedListener != null)
                        onVideoSizeChangedListener.onVideoSizeChanged(width, height, sar_num, sar_den);
                }
            });
    }

    /**
     * 回调提醒音频回调监听器
     */
    protected void callOnRemindCallbackListener() {
        if (onRemindCallbackListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onRemindCallbackListener != null)
                        onRemindCallbackListener.callback();
                }
            });
    }

    /**
     * 回调片头广告退出监听器
     *
     * @param adMatter 片头广告数据
     */
    protected void callOnAdvertisementOutListenerOut(@NonNull final PolyvADMatterVO adMatter) {
        // The "2" variant is posted first, so onAdvertisementOutListener2 receives the ad before
        // onAdvertisementOutListener. copyToADMatter is called inside the Runnable, so it runs on
        // the main thread when the post executes, not at call time.
        callOnAdvertisementOutListenerOut2(adMatter);
        if (onAdvertisementOutListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementOutListener != null)
                        onAdvertisementOutListener.onOut(PolyvADMatterVO.copyToADMatter(adMatter));
                }
            });
    }

    /**
     * Called only from callOnAdvertisementOutListenerOut. It hands the same PolyvADMatterVO
     * instance to the listener with no conversion.
     */
    private void callOnAdvertisementOutListenerOut2(@NonNull final PolyvADMatterVO adMatter) {
        if (onAdvertisementOutListener2 != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementOutListener2 != null)
                        onAdvertisementOutListener2.onOut(adMatter);
                }
            });
    }

    /**
     * 回调片头广告倒计时监听器的倒计时数字回调
     */
    protected void callOnAdvertisementCountDownListenerCountDown(final int num) {
        // num is passed straight through. No range or ordering is enforced here, so successive
        // counts arrive in the order the caller reports them.
        if (onAdvertisementCountDownListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementCountDownListener != null)
                        onAdvertisementCountDownListener.onCountDown(num);
                }
            });
    }

    /**
     * 回调片头广告倒计时监听器的倒计时结束回调
     */
    protected void callOnAdvertisementCountDownListenerEnd() {
        // The countdown end shares onAdvertisementCountDownListener with the count callbacks. It
        // is queued behind any count already posted.
        if (onAdvertisementCountDownListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementCountDownListener != null)
                        onAdvertisementCountDownListener.onEnd();
                }
            });
    }

    /**
     * 回调跳过广告等按钮是否显示回调
     *
     * @param isShow                   是否显示
     * @param advertText               广告文字
     */
    protected void callOnAdvertisementShowListener(final boolean isShow, final String advertText, final String skipAdvertiseButtonText) {
        // This has no slot of its own and reuses the opening-ad countdown listener. isShow and
        // skipAdvertiseButtonText go to onSkipButtonShow, and advertText goes to a separate
        // advertText call.
        if (onAdvertisementCountDownListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Both calls sit in one Runnable, so onSkipButtonShow always precedes
                    // advertText, and both are skipped together if the listener was cleared before
                    // the post ran.
                    if (onAdvertisementCountDownListener != null) {
                        onAdvertisementCountDownListener.onSkipButtonShow(isShow, skipAdvertiseButtonText);
                        onAdvertisementCountDownListener.advertText(advertText);
                    }
                }
            });
        }
    }

    /**
     * 回调片头广告事件监听器的广告展现回调
     */
    protected void callOnAdvertisementEventListenerShow(final PolyvADMatterVO adMatterVO) {
        // Unlike the out method, adMatterVO carries no @NonNull. It is still passed to
        // copyToADMatter for the older listener and given as-is to the "2" variant, which is
        // posted first.
        callOnAdvertisementEventListenerShow2(adMatterVO);
        if (onAdvertisementEventListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementEventListener != null)
                        onAdvertisementEventListener.onShow(PolyvADMatterVO.copyToADMatter(adMatterVO));
                }
            });
    }

    private void callOnAdvertisementEventListenerShow2(final PolyvADMatterVO adMatterVO) {
        if (onAdvertisementEventListener2 != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementEventListener2 != null)
                        onAdvertisementEventListener2.onShow(adMatterVO);
                }
            });
    }

    /**
     * 回调片头广告事件监听器的广告点击回调
     */
    protected void callOnAdvertisementEventListenerClick(final PolyvADMatterVO adMatterVO) {
        // Click follows the same two-listener order as show: onAdvertisementEventListener2.onClick
        // is posted before the converted onAdvertisementEventListener.onClick.
        callOnAdvertisementEventListenerClick2(adMatterVO);
        if (onAdvertisementEventListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementEventListener != null)
                        onAdvertisementEventListener.onClick(PolyvADMatterVO.copyToADMatter(adMatterVO));
                }
            });
    }

    /**
     * Called only from callOnAdvertisementEventListenerClick. It forwards the original
     * PolyvADMatterVO to the "2" listener.
     */
    private void callOnAdvertisementEventListenerClick2(final PolyvADMatterVO adMatterVO) {
        if (onAdvertisementEventListener2 != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAdvertisementEventListener2 != null)
                        onAdvertisementEventListener2.onClick(adMatterVO);
                }
            });
    }

    /**
     * 回调片尾广告退出监听器
     *
     * @param url 片尾广告点击时跳转的链接地址
     */
    protected void callOnTeaserOutListener(@NonNull final String url) {
        // url is marked @NonNull and handed to onOut exactly as received.
        if (onTeaserOutListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onTeaserOutListener != null)
                        onTeaserOutListener.onOut(url);
                }
            });
    }

    /**
     * 回调片尾广告倒计时监听器的倒计时结束回调
     */
    protected void callOnTeaserCountDownListener() {
        // Only the end of the closing-ad countdown is reported. There is no per-number callback
        // for closing ads as there is for opening ads.
        if (onTeaserCountDownListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onTeaserCountDownListener != null)
                        onTeaserCountDownListener.onEnd();
                }
            });
    }

    /**
     * 回调视频辅助播放(提醒片和广告)播放结束前的监听器
     *
     * @param isSendRemind 是否发送了提醒数据
     */
    protected void callOnAuxiliaryPlayEndListenerBeforeEnd(final boolean isSendRemind) {
        // onBeforeEnd and onAfterEnd share one listener slot. If a caller invokes this method and
        // then callOnAuxiliaryPlayEndListenerAfterEnd, the main handler delivers them in that
        // order.
        if (onAuxiliaryPlayEndListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAuxiliaryPlayEndListener != null)
                        onAuxiliaryPlayEndListener.onBeforeEnd(isSendRemind);
                }
            });
    }

    /**
     * 回调视频辅助播放(提醒片和广告)播放结束后的监听器
     */
    protected void callOnAuxiliaryPlayEndListenerAfterEnd() {
        // The after-end callback carries no arguments and follows the same post-and-recheck rule
        // as the other methods.
        if (onAuxiliaryPlayEndListener != null)
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onAuxiliaryPlayEndListener != null)
                        onAuxiliaryPlayEndListener.onAfterEnd();
                }
            });
    }

    /**
     * Returns true when either out-listener variant is set. For example, only
     * onAdvertisementOutListener2 set gives false || true = true.
     */
    protected boolean hasOnAdvertisementOutListener() {
        return onAdvertisementOutListener != null || onAdvertisementOutListener2 != null;
    }

    /**
     * Only one closing-ad out slot exists, so this tests that slot alone.
     */
    protected boolean hasOnTeaserOutListener() {
        return onTeaserOutListener != null;
    }

    /**
     * Resets all sixteen listener slots. Runnables already queued on the handler are not removed,
     * but their inner null checks turn them into no-ops. The handler itself is kept, so listeners
     * set later still receive events.
     */
    protected void clearListener() {
        onPlayPauseListener = null;
        onCompletionListener = null;
        onPreparedListener = null;
        onErrorListener = null;
        onInfoListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
        onRemindCallbackListener = null;
        onAdvertisementOutListener = null;
        onAdvertisementOutListener2 = null;
        onAdvertisementCountDownListener = null;
        onAdvertisementEventListener = null;
        onAdvertisementEventListener2 = null;
        onTeaserOutListener = null;
        onTeaserCountDownListener = null;
        onAuxiliaryPlayEndListener = null;
    }
    // </editor-fold>
}
