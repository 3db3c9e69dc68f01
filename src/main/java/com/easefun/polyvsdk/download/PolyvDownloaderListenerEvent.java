/*
 * Holds one slot per kind of download listener and turns a subclass's lifecycle calls (start,
 * progress, success, failure, stop, unzip, waiting, ppt) into listener notifications. Public
 * listeners are notified asynchronously by posting a Runnable to a Handler on the main looper, and
 * each Runnable checks its field for null again, so a listener cleared before the post runs is
 * skipped. SDK-internal listeners are called synchronously on the caller's thread, before the
 * public notifications run. The downloading flag is set by the start calls and cleared by stop,
 * success and failure, and failure also writes a statistics record through PolyvLogFile.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener2;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderVideoInfoListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderWaitingListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.ppt.PolyvPptErrorReason;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.util.List;

/**
 * 下载监听器事件的抽象基类
 */
public abstract class PolyvDownloaderListenerEvent implements IPolyvDownloaderListenerEvent {

    // <editor-fold defaultstate="collapsed" desc="成员变量">

    // <editor-fold defaultstate="collapsed" desc="public listeners">
    //观察者列表
    /** 进度监听器，参考{@link PolyvDownloader#setPolyvDownloadProressListener(IPolyvDownloaderProgressListener)} */
    private IPolyvDownloaderProgressListener progressListener = null;
    /** 进度监听器2，参考{@link PolyvDownloader#setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2)} */
    private IPolyvDownloaderProgressListener2 progressListener2 = null;
    /** 开始前监听器，参考{@link PolyvDownloader#setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener)} */
    private IPolyvDownloaderBeforeStartListener beforeStartListener = null;
    /** 开始前监听器2，参考{@link PolyvDownloader#setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2)} */
    protected IPolyvDownloaderBeforeStartListener2 beforeStartListener2 = null;
    /** 开始监听器，参考{@link PolyvDownloader#setPolyvDownloadStartListener(IPolyvDownloaderStartListener)} */
    private IPolyvDownloaderStartListener startListener = null;
    /** 开始监听器2，参考{@link PolyvDownloader#setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2)} */
    private IPolyvDownloaderStartListener2 startListener2 = null;
    /** 停止监听器，参考{@link PolyvDownloader#setPolyvDownloadStopListener(IPolyvDownloaderStopListener)} */
    private IPolyvDownloaderStopListener stopListener = null;
    /** 下载视频信息，参考{@link PolyvDownloader#setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener)} */
    private IPolyvDownloaderVideoInfoListener videoInfoListener = null;
    /** 解压监听器，参考{@link PolyvDownloader#setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener)} */
    private IPolyvDownloaderUnzipListener unzipListener = null;
    /** 等待监听器，参考{@link PolyvDownloader#setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener)} */
    private IPolyvDownloaderWaitingListener waitingListener = null;
    /** ppt监听器，参考{@link PolyvDownloader#setPolyvDownloadPptListener(IPolyvDownloaderPptListener)}  */
    private IPolyvDownloaderPptListener pptListener = null;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="sdk listeners">
    //由SDK内部使用的观察者列表
    /** SDK开始前监听器，参考{@link #setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener)} */
    private IPolyvDownloaderSDKBeforeStartListener sdkBeforeStartListener = null;
    /** SDK开始监听器，参考{@link #setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener)} */
    private IPolyvDownloaderSDKStartListener sdkStartListener = null;
    /** SDK停止监听器，参考{@link #setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener)} */
    private IPolyvDownloaderSDKStopListener sdkStopListener = null;
    /** SDK结束监听器，参考{@link #setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener)} */
    private IPolyvDownloaderSDKEndListener sdkEndListener = null;
    // </editor-fold>

    /** 是否正在下载 */
    private boolean isDownloading = false;
    /** 用于在主线程异步回调 */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="set观察者函数">

    @Deprecated
    @Override
    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener progressListener) {
        // The argument is stored in the same field as the IPolyvDownloaderProgressListener
        // overload, so both setters share one slot and whichever runs last replaces the other;
        // passing null removes it.
        this.progressListener = progressListener;
    }

    @Deprecated
    @Override
    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener progressListener) {
        // Only callProgressListenerDownload, callProgressListenerSuccess and the failure path
        // notify this slot, with the no-bitrate callback forms.
        this.progressListener = progressListener;
    }

    @Override
    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 progressListener2) {
        // Receives the same progress events as the older slot, and its success callback also gets
        // the bitrate.
        this.progressListener2 = progressListener2;
    }

    @Deprecated
    @Override
    public void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener beforeStartListener) {
        // Consulted only by the deprecated callBeforeStartListener, synchronously, and its boolean
        // result can stop the download.
        this.beforeStartListener = beforeStartListener;
    }

    @Override
    public void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 beforeStartListener2) {
        // This field is protected rather than private, so subclasses can read it directly;
        // callBeforeStartListenerExternal is the method here that consults it.
        this.beforeStartListener2 = beforeStartListener2;
    }

    @Deprecated
    @Override
    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener startListener) {
        this.startListener = startListener;
        // The error-level log line is written on every call, even when null is passed, and points
        // callers to setPolyvDownloadStartListener2.
        Log.e("PolyvDownloader", "使用setPolyvDownloadStartListener监听回调的队列逻辑存在问题，不应该再使用这个监听回调。应该使用新的监听回调setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 l)，新的监听回调使用新的队列逻辑。");
    }

    @Override
    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 startListener2) {
        // Only callStartListener2 notifies this slot; callStartListener notifies the older one.
        this.startListener2 = startListener2;
    }

    @Override
    public void setPolyvDownloadStopListener(IPolyvDownloaderStopListener stopListener) {
        // Notified by callStopListener after the SDK stop listener has run synchronously.
        this.stopListener = stopListener;
    }

    @Override
    public void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener listener) {
        // Notified by callVideoInfoListener with the PolyvVideoVO it is given.
        this.videoInfoListener = listener;
    }

    @Override
    public void setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener unzipListener) {
        // The unzip slot gets both progress and done events; neither one touches the downloading
        // flag.
        this.unzipListener = unzipListener;
    }

    @Override
    public void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener waitingListener) {
        // Notified only when callWaitingListenerEnterWaiting runs.
        this.waitingListener = waitingListener;
    }

    @Override
    public void setPolyvDownloadPptListener(IPolyvDownloaderPptListener pptListener) {
        // This slot is cleared by clearListener, so ppt callbacks still waiting on the handler are
        // dropped after a clear.
        this.pptListener = pptListener;
    }

    // <editor-fold defaultstate="collapsed" desc="SDKlistener">
    @Override
    public void setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener sdkBeforeStartListener) {
        // Called synchronously because its boolean return can veto the start; null means
        // "continue".
        this.sdkBeforeStartListener = sdkBeforeStartListener;
    }

    @Override
    public void setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener sdkStartListener) {
        // Run synchronously from callStartListener and callStartListener2, before the public start
        // callback is posted.
        this.sdkStartListener = sdkStartListener;
    }

    @Override
    public void setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener sdkStopListener) {
        // Run synchronously from callStopListener; clearListener does not reset this slot.
        this.sdkStopListener = sdkStopListener;
    }

    @Override
    public void setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener sdkEndListener) {
        // Unlike the SDK start and stop slots, this one is reset by clearListener, so after a
        // clear, success and failure no longer reach it.
        this.sdkEndListener = sdkEndListener;
    }
    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="设置/获取下载状态函数">

    protected final void setDownloading(boolean downloading) {
        // A plain field write with no synchronization. The lifecycle calls also write the same
        // flag directly.
        isDownloading = downloading;
    }

    /**
     * Reflects the last start, stop, success or failure call, or the last direct setDownloading.
     */
    protected final boolean getDownloading() {
        return isDownloading;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="call listener函数">
    // <editor-fold defaultstate="collapsed" desc="progress listener">

    /**
     * call下载进度的回调，按 downloadedSize1 / downloadedSize 的比例换算成 totalSize 中的字节数
     *
     * @param totalSize       当前下载的总大小的字节数
     * @param downloadedSize1 当前进度值
     * @param downloadedSize  进度总值
     */
    protected void callProgressListenerDownload(long totalSize, long downloadedSize1, long downloadedSize) {
        final long tlen = totalSize;
        // Integer arithmetic runs left to right, so the ratio is cut to a whole percent before
        // scaling. Example: totalSize 1000, downloadedSize1 3, downloadedSize 8 gives 300/8 = 37,
        // then 37*1000/100 = 370 bytes rather than 375. If downloadedSize is 0, this line throws
        // ArithmeticException.
        final long progress = downloadedSize1 * 100 / downloadedSize * totalSize / 100;

        // The v2 post is queued before the older listener's post, so for the same event the v2
        // callback runs first on the main thread.
        callProgressListenerDownload2(progress, tlen);

        if (progressListener != null) {
            // The outer check only avoids posting a Runnable nobody would handle.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The field is read again when the Runnable runs because clearListener may
                    // have nulled it after the post was queued.
                    if (progressListener != null)
                        progressListener.onDownload(progress, tlen);
                }
            });
        }
    }

    /**
     * Receives an already computed byte count and total and hands them to progressListener2
     * unchanged.
     */
    private void callProgressListenerDownload2(final long progress, final long tlen) {
        if (progressListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener2 != null)
                        progressListener2.onDownload(progress, tlen);
                }
            });
        }
    }

    /**
     * call下载成功的回调
     *
     * @param dfBitrate 下载的码率
     */
    protected void callProgressListenerSuccess(final int dfBitrate) {
        // 下载状态已结束，需要置状态值
        isDownloading = false;

        // Order: the flag is cleared first, then the v2 success is posted, then the SDK end
        // listener runs synchronously, then the older success is posted. Because the posts run
        // later, the SDK end listener finishes before any public success callback.
        callProgressListenerSuccess2(dfBitrate);

        // 通知SDK结束监听器
        callSDKEndListenerSuccess();

        // The older listener's onDownloadSuccess takes no bitrate; only progressListener2 receives
        // dfBitrate.
        if (progressListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null)
                        progressListener.onDownloadSuccess();
                }
            });
        }
    }

    /**
     * dfBitrate is captured as final so the posted Runnable can pass it on the main thread.
     */
    private void callProgressListenerSuccess2(final int dfBitrate) {
        if (progressListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Skipped if clearListener ran between the post and this run.
                    if (progressListener2 != null)
                        progressListener2.onDownloadSuccess(dfBitrate);
                }
            });
        }
    }

    /**
     * call下载失败的错误回调
     *
     * @param errorReason 错误的原因
     */
    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String vid, String title, int dfBitrate) {
        // Convenience overload: passes a null exception list, which the next overload extends with
        // a null message list.
        callProgressListenerFail(errorReason, vid, title, dfBitrate, null);
    }

    /**
     * call下载失败的错误回调
     *
     * @param errorReason 错误的原因
     */
    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String vid, String title, int dfBitrate, List<String> exceptionList) {
        // Adds a null message list and delegates, so PolyvLogFile.launcher can receive null for
        // both lists.
        callProgressListenerFail(errorReason, vid, title, dfBitrate, exceptionList, null);
    }

    /**
     * call下载失败的错误回调
     *
     * @param errorReason 错误的原因
     */
    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String vid, String title, int dfBitrate, List<String> exceptionList, List<String> messageList) {
        // Supplies the default event type "downloadError"; callers who need another event type use
        // the seven-argument form.
        callProgressListenerFail("downloadError", errorReason, vid, title, dfBitrate, exceptionList, messageList);
    }

    /**
     * call下载失败的错误回调
     *
     * @param error       这次下载事件的类型（与下载失败的错误原因无关）。如：downloadError 下载错误
     * @param errorReason 失败的错误原因
     */
    protected void callProgressListenerFail(@NonNull String error, final PolyvDownloaderErrorReason errorReason, String vid, String title, int dfBitrate, List<String> exceptionList, List<String> messageList) {
        // 下载状态已结束，需要置状态值
        isDownloading = false;

        // Same order as on success: flag cleared, v2 failure posted, SDK end failure run
        // synchronously, older failure posted, then the statistics record is written.
        callProgressListenerFail2(errorReason);

        // 通知SDK结束监听器
        callSDKEndListenerFail();

        // The older listener receives the same errorReason object as progressListener2.
        if (progressListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null)
                        progressListener.onDownloadFail(errorReason);
                }
            });
        }

        // errorReason is dereferenced here, so a null reason throws NullPointerException at this
        // point, after the callbacks above have already been posted or run. The record stores the
        // reason's type code as a string together with vid, title, bitrate and the event type.
        PolyvStatisticsDownload polyvStatisticsDownload = new PolyvStatisticsDownload(vid, title, dfBitrate, error, String.valueOf(errorReason.getType().getCode()));
        // The two lists may be null when the shorter overloads were used.
        PolyvLogFile.launcher(polyvStatisticsDownload, exceptionList, messageList);
    }

    /**
     * The reason is captured as final for the posted Runnable.
     */
    private void callProgressListenerFail2(final PolyvDownloaderErrorReason errorReason) {
        if (progressListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener2 != null)
                        progressListener2.onDownloadFail(errorReason);
                }
            });
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="before start listener">

    /**
     * call下载前的回调
     *
     * @return PolyvDownloader是否继续执行下载，true表示继续下载，false表示结束下载
     */
    @Deprecated
    protected final boolean callBeforeStartListener() {
        // Both listeners are always evaluated, because the two results are combined only after
        // both calls. The SDK listener runs first, and a null listener counts as "continue".
        boolean isContinue1 = callSDKBeforeStartListenerInternal();
        boolean isContinue = beforeStartListener == null || beforeStartListener.onBeforeStart();
        return isContinue1 && isContinue;
    }

    /**
     * call外部自定义的下载前的回调
     *
     * @return PolyvDownloader是否继续执行下载，true表示继续下载，false表示结束下载
     */
    protected final boolean callBeforeStartListenerExternal() {
        // Checks only the external v2 listener. The SDK check is the separate
        // callSDKBeforeStartListenerInternal, so a subclass has to call both if both apply.
        boolean isContinue = beforeStartListener2 == null || beforeStartListener2.onBeforeStart();
        return isContinue;
    }

    /**
     * call SDK内部下载前的回调
     *
     * @return PolyvDownloader是否继续执行下载，true表示继续下载，false表示结束下载
     */
    protected final boolean callSDKBeforeStartListenerInternal() {
        // A null SDK listener yields true, so the download continues when no SDK listener is
        // registered.
        boolean isContinue = sdkBeforeStartListener == null || sdkBeforeStartListener.onBeforeStart();
        return isContinue;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="start listener">

    /**
     * call下载开始的回调
     */
    @Deprecated
    protected void callStartListener() {
        // The flag is set before the SDK start listener runs, so that listener already sees
        // getDownloading() as true.
        isDownloading = true;

        // Synchronous, so the SDK start listener completes before the posted start callback.
        callSDKStartListener();

        if (startListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null)
                        startListener.onStart();
                }
            });
        }
    }

    /**
     * call下载开始的回调
     */
    protected void callStartListener2() {
        // Same sequence as callStartListener, but it notifies startListener2 instead of the
        // deprecated slot.
        isDownloading = true;

        callSDKStartListener();

        // Only this slot is notified here; a listener set through the deprecated setter gets
        // nothing from this path.
        if (startListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (startListener2 != null)
                        startListener2.onStart();
                }
            });
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="stop listener">

    /**
     * call下载停止的回调
     */
    protected void callStopListener() {
        // The flag is cleared before either stop listener runs.
        isDownloading = false;

        // The SDK stop listener runs synchronously before the public onStop is posted; the SDK end
        // listener is not notified on stop.
        callSDKStopListener();

        if (stopListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stopListener != null)
                        stopListener.onStop();
                }
            });
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="video info listener">

    /**
     * call下载信息的回调
     */
    protected void callVideoInfoListener(@NonNull final PolyvVideoVO videoVO) {
        // videoVO is captured as final and delivered on the main thread; the parameter is declared
        // @NonNull, and nothing here checks it.
        if (videoInfoListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoInfoListener != null)
                        videoInfoListener.onVideoInfo(videoVO);
                }
            });
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="unzip listener">

    /**
     * call解压进度的回调
     *
     * @param progress 解压进度
     */
    protected void callUnzipListenerProgress(final int progress) {
        // The progress value is passed through unchanged; this class does not check its range.
        if (unzipListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (unzipListener != null)
                        unzipListener.onProgress(progress);
                }
            });
        }
    }

    /**
     * onDone is posted after any progress posts already queued, so it runs after them on the main
     * thread.
     */
    protected void callUnzipListenerDone() {
        if (unzipListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (unzipListener != null)
                        unzipListener.onDone();
                }
            });
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="enter waiting listener">

    /**
     * 进入队列等待的回调
     */
    protected void callWaitingListenerEnterWaiting() {
        // Only posts a notification; it does not change the downloading flag.
        if (waitingListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (waitingListener != null)
                        waitingListener.onEnterWaiting();
                }
            });
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="ppt listener">

    /**
     * ppt下载成功的回调
     */
    protected final void callPptListenerSuccess() {
        // These ppt methods are final, so subclasses cannot change how ppt events are dispatched.
        if (pptListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pptListener != null)
                        pptListener.onSuccess();
                }
            });
        }
    }

    /**
     * ppt下载失败的错误回调
     */
    protected final void callPptListenerFailure(@PolyvPptErrorReason.PptErrorReason final int error) {
        // The int is annotated with PolyvPptErrorReason.PptErrorReason, which limits callers to
        // the values that annotation allows.
        if (pptListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pptListener != null)
                        pptListener.onFailure(error);
                }
            });
        }
    }

    /**
     * ppt下载进度的回调
     *
     * @param percent   当前进度
     * @param totalLeng 总进度
     */
    protected final void callPptListenerProgress(final int percent, final int totalLeng) {
        // Both values are forwarded unchanged in the same order.
        if (pptListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (pptListener != null)
                        pptListener.onProgress(percent, totalLeng);
                }
            });
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="adapter listener">

    private void callSDKStartListener() {
        // Runs on the caller's thread, not through the handler.
        if (sdkStartListener != null) {
            sdkStartListener.onStart();
        }
    }

    /**
     * Runs on the caller's thread and is called only from callStopListener.
     */
    private void callSDKStopListener() {
        if (sdkStopListener != null) {
            sdkStopListener.onStop();
        }
    }

    /**
     * Protected and not final, so a subclass can call or override it; it is also called from
     * callProgressListenerSuccess.
     */
    protected void callSDKEndListenerSuccess() {
        if (sdkEndListener != null) {
            sdkEndListener.onSuccess();
        }
    }

    /**
     * Called from the seven-argument failure method before the statistics record is written.
     */
    protected void callSDKEndListenerFail() {
        if (sdkEndListener != null) {
            sdkEndListener.onFail();
        }
    }

    // </editor-fold>

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="其它方法">

    /**
     * 将进度监听器、SDK结束监听器和ppt监听器置空
     */
    protected void clearListener() {
        // Only these four slots are reset; start, stop, before-start, video info, unzip, waiting
        // and the other SDK listeners stay registered. Runnables already queued find null in their
        // re-check and do nothing.
        progressListener = null;
        progressListener2 = null;

        sdkEndListener = null;
        pptListener = null;
    }

    // </editor-fold>
}
