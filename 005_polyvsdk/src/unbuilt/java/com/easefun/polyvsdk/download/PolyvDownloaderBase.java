/*
 * Stores the listeners that callers register and gives subclasses protected call* methods that
 * deliver download events to them. Each external listener is reached by posting to a Handler bound
 * to the main looper. Each posted Runnable checks the field again when it runs, so a listener set
 * to null by clearListener before then is skipped. The SDK start, stop and end listeners are
 * instead called directly on the calling thread. Start calls set the shared downloading flag, and
 * stop, success and failure clear it. The speed-listener setter from the interface is not
 * implemented here, so concrete subclasses supply it.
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
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.PolyvSDKStopListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.ppt.PolyvPptErrorReason;
import com.easefun.polyvsdk.log.PolyvLogFile;
import com.easefun.polyvsdk.vo.PolyvVideoVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsDownload;

import java.util.List;

/**
 * 功能：视频下载器基类
 */
public abstract class PolyvDownloaderBase implements IPolyvDownloaderListenerEvent {
    // <editor-fold defaultstate="collapsed" desc="在这里记录全部属性">
    private IPolyvDownloaderProgressListener progressListener = null;
    private IPolyvDownloaderProgressListener2 progressListener2 = null;
    private IPolyvDownloaderBeforeStartListener beforeStartListener = null;
    /**
     * Unlike the other slots this one is protected, so subclasses can read the newer before-start
     * hook directly as well as through callBeforeStartListenerExternal.
     */
    protected IPolyvDownloaderBeforeStartListener2 beforeStartListener2 = null;
    private IPolyvDownloaderStartListener startListener = null;
    private IPolyvDownloaderStartListener2 startListener2 = null;
    private IPolyvDownloaderStopListener stopListener = null;
    private IPolyvDownloaderVideoInfoListener videoInfoListener = null;
    private IPolyvDownloaderUnzipListener unzipListener = null;
    private IPolyvDownloaderWaitingListener waitingListener = null;
    private PolyvSDKBeforeStartListener sdkBeforeStartListener = null;
    private PolyvSDKStartListener sdkStartListener = null;
    private PolyvSDKStopListener sdkStopListener = null;
    private PolyvSDKEndListener sdkEndListener = null;
    private IPolyvDownloaderPptListener pptListener = null;

    /**
     * Set to true by callStartListener and callStartListener2, and to false by callStopListener,
     * callProgressListenerSuccess and callProgressListenerFail. Subclasses read it through
     * getDownloading.
     */
    private boolean downloading = false;

    /**
     * Every external callback is posted here, so it runs on the main thread whatever thread
     * reports the event. Posts from one thread keep their order.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="实现下载进度监听器的接口">
    @Override
    @Deprecated
    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener listener) {
        // Both deprecated overloads write the same progressListener slot, so the later call
        // replaces the earlier one. Passing a PolyvDownloadProgressListener here compiles only
        // because that type is assignable to IPolyvDownloaderProgressListener.
        this.progressListener = listener;
    }

    @Deprecated
    @Override
    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener listener) {
        this.progressListener = listener;
    }

    @Override
    public void setPolyvDownloadProressListener2(IPolyvDownloaderProgressListener2 listener) {
        this.progressListener2 = listener;
    }

    /**
     * 推荐使用 {@link #setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2)}
     *
     * @param listener 开始前的回调
     */
    @Deprecated
    @Override
    public void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener listener) {
        this.beforeStartListener = listener;
    }

    @Override
    public void setPolyvDownloadBeforeStartListener2(IPolyvDownloaderBeforeStartListener2 listener) {
        this.beforeStartListener2 = listener;
    }

    @Deprecated
    @Override
    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener listener) {
        this.startListener = listener;
        // The listener is still stored and callStartListener still fires it. The error log is
        // written on every call, pointing callers to setPolyvDownloadStartListener2.
        Log.e("PolyvDownloader", "使用setPolyvDownloadStartListener监听回调的队列逻辑存在问题，不应该再使用这个监听回调。"
                + "应该使用新的监听回调setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 l)，新的监听回调使用新的队列逻辑。");
    }

    @Override
    public void setPolyvDownloadStartListener2(IPolyvDownloaderStartListener2 listener) {
        this.startListener2 = listener;
    }

    @Override
    public void setPolyvDownloadStopListener(IPolyvDownloaderStopListener listener) {
        this.stopListener = listener;
    }

    @Override
    public void setPolyvDownloadVideoInfoListener(IPolyvDownloaderVideoInfoListener listener) {
        this.videoInfoListener = listener;
    }

    @Override
    public void setPolyvDownloadUnzipListener(IPolyvDownloaderUnzipListener listener) {
        this.unzipListener = listener;
    }

    @Override
    public void setPolyvDownloadWaitingListener(IPolyvDownloaderWaitingListener listener) {
        this.waitingListener = listener;
    }

    @Override
    public void setPolyvDownloadPptListener(IPolyvDownloaderPptListener listener) {
        this.pptListener = listener;
    }

    @Override
    public void setPolyvDownloadSDKBeforeStartListener(PolyvSDKBeforeStartListener sdkBeforeStartListener) {
        this.sdkBeforeStartListener = sdkBeforeStartListener;
    }

    @Override
    public void setPolyvDownloadSDKStartListener(PolyvSDKStartListener sdkStartListener) {
        this.sdkStartListener = sdkStartListener;
    }

    @Override
    public void setPolyvDownloadSDKStopListener(PolyvSDKStopListener sdkStopListener) {
        this.sdkStopListener = sdkStopListener;
    }

    @Override
    public void setPolyvDownloadSDKEndListener(PolyvSDKEndListener sdkEndListener) {
        this.sdkEndListener = sdkEndListener;
    }

    /**
     * 设置是否开始或者结束下载
     *
     * @param downloading
     */
    protected final void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * 获取当前是否开始下载或者结束下载
     *
     * @return
     */
    protected final boolean getDownloading() {
        return downloading;
    }

    /**
     * 调用下载进度监听器接口
     *
     * @param fileSize 文件总大小
     * @param current  当前已下载量
     * @param total    总量
     */
    protected void callProgressListenerDownload(final long fileSize, final long current, final long total) {
        // The percentage is truncated before it is scaled, so reported progress moves in
        // whole-percent steps. For example, fileSize 1000, current 333 and total 1000 give
        // 333*100/1000 = 33, then 33*1000/100 = 330. total must be non-zero. Listeners receive
        // this derived byte count and fileSize, not the raw current and total.
        final long downloaded = (current * 100 / total) * fileSize / 100;
        // The newer listener's post is queued before the legacy one, so on the main thread it runs
        // first for the same event.
        postDownloadProgress2(downloaded, fileSize);

        // Skipping the post when no legacy listener is set avoids queuing a Runnable that would do
        // nothing.
        if (progressListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onDownload(downloaded, fileSize);
                }
            }
        });
    }

    private void postDownloadProgress2(final long downloaded, final long total) {
        if (progressListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener2 != null) {
                    progressListener2.onDownload(downloaded, total);
                }
            }
        });
    }

    /**
     * 调用下载成功监听器接口。
     * 此处添加成功后的回调
     *
     * @param bitrate
     */
    protected void callProgressListenerSuccess(final int bitrate) {
        // Order: clear the flag, post the newer listener with the bitrate, call the SDK end
        // listener synchronously, then post the legacy listener. The legacy listener gets no
        // bitrate.
        downloading = false;
        postDownloadSuccess2(bitrate);
        callSDKEndListenerSuccess();

        if (progressListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onDownloadSuccess();
                    }
                }
            });
        }
    }

    private void postDownloadSuccess2(final int bitrate) {
        if (progressListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener2 != null) {
                    progressListener2.onDownloadSuccess(bitrate);
                }
            }
        });
    }

    /**
     * 调用下载错误监听器接口
     * 下载错误的时候调用监听
     */
    protected void callProgressListenerFail(PolyvDownloaderErrorReason errorReason, String playId, String videoId, int bitrate) {
        // Overload chain: this one passes a null exception list, the next adds a null log list,
        // and the third fixes the statistics type to "downloadError".
        callProgressListenerFail(errorReason, playId, videoId, bitrate, null);
    }

    /**
     * 调用下载错误监听器接口
     *
     * @param exceptionList 异常数据
     */
    protected void callProgressListenerFail(PolyvDownloaderErrorReason errorReason, String playId, String videoId, int bitrate, List<String> exceptionList) {
        callProgressListenerFail(errorReason, playId, videoId, bitrate, exceptionList, null);
    }

    /**
     * 调用下载错误监听器接口
     *
     * @param exceptionList 异常数据
     * @param logList       日志数据
     */
    protected void callProgressListenerFail(PolyvDownloaderErrorReason errorReason, String playId, String videoId, int bitrate, List<String> exceptionList, List<String> logList) {
        callProgressListenerFail("downloadError", errorReason, playId, videoId, bitrate, exceptionList, logList);
    }

    /**
     * 调用下载错误监听器接口
     *
     * @param type          统计事件类型
     * @param exceptionList 异常数据
     * @param logList       日志数据
     */
    protected void callProgressListenerFail(@NonNull String type, final PolyvDownloaderErrorReason errorReason, String playId, String videoId, int bitrate, List<String> exceptionList, List<String> logList) {
        // Failure follows the same order as success: clear the flag, post the newer listener, call
        // the SDK end listener synchronously, then post the legacy listener. errorReason must be
        // non-null, because its type code is read for the statistics record.
        downloading = false;
        postDownloadFail2(errorReason);
        callSDKEndListenerFail();

        // The statistics record is launched after the listener posts are queued and whether or not
        // any listener is set. It carries the event type and the error type's code as a string.
        if (progressListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onDownloadFail(errorReason);
                    }
                }
            });
        }

        // 日志分析
        PolyvLogFile.launcher(new PolyvStatisticsDownload(playId, videoId, bitrate, type, String.valueOf(errorReason.getType().getCode())), exceptionList, logList);
    }

    private void postDownloadFail2(final PolyvDownloaderErrorReason errorReason) {
        if (progressListener2 == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener2 != null) {
                    progressListener2.onDownloadFail(errorReason);
                }
            }
        });
    }

    /**
     * 推荐使用 {@link #callBeforeStartListenerExternal()}
     *
     * 调用sdk内部及外部的开始下载之前回调
     *
     * @return 两个回调都未设置或都返回true时为true
     */
    @Deprecated
    protected final boolean callBeforeStartListener() {
        // Both hooks are evaluated into locals before the &&, so the external hook runs even when
        // the SDK hook returns false. The download may start only when neither refuses.
        boolean internalResult = callSDKBeforeStartListenerInternal();
        boolean externalResult = beforeStartListener == null || beforeStartListener.onBeforeStart();
        return internalResult && externalResult;
    }

    /**
     * 调用开始下载之前的回调
     *
     * @return 未设置回调或回调返回true时为true
     */
    protected final boolean callBeforeStartListenerExternal() {
        // Runs synchronously on the caller's thread, since the caller needs the boolean. It does
        // not consult the SDK before-start hook, which is a separate call to
        // callSDKBeforeStartListenerInternal.
        return beforeStartListener2 == null || beforeStartListener2.onBeforeStart();
    }

    /**
     * sdk内部调用开始下载之前回调
     * @return 未设置回调或回调返回true时为true
     */
    protected final boolean callSDKBeforeStartListenerInternal() {
        // A missing SDK hook counts as permission to start.
        return sdkBeforeStartListener == null || sdkBeforeStartListener.onBeforeStart();
    }

    /**
     * 推荐使用 {@link #callStartListener2()}
     *
     * 调用下载开始监听器接口
     */
    @Deprecated
    protected void callStartListener() {
        // The flag is set and the SDK start listener has returned before the external post is
        // queued. This method fires only startListener, never startListener2.
        downloading = true;
        callSDKStartListener();

        if (startListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (startListener != null) {
                        startListener.onStart();
                    }
                }
            });
        }
    }

    /**
     * Same steps as callStartListener but fires only startListener2, so a listener registered
     * through the other start setter is not called from here.
     */
    protected void callStartListener2() {
        downloading = true;
        callSDKStartListener();

        if (startListener2 != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (startListener2 != null) {
                        startListener2.onStart();
                    }
                }
            });
        }
    }

    /**
     * 调用下载暂停监听器接口
     */
    protected void callStopListener() {
        // The SDK stop listener runs synchronously before the external stop callback is posted.
        downloading = false;
        callSDKStopListener();

        if (stopListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stopListener != null) {
                        stopListener.onStop();
                    }
                }
            });
        }
    }

    /**
     * 调用视频信息监听器接口
     *
     * @param videoVO
     */
    protected void callVideoInfoListener(@NonNull final PolyvVideoVO videoVO) {
        // The same videoVO reference is handed to the listener later on the main thread, so it
        // should not be changed after this call.
        if (videoInfoListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (videoInfoListener != null) {
                    videoInfoListener.onVideoInfo(videoVO);
                }
            }
        });
    }

    /**
     * 调用视频解压监听器接口
     *
     * @param progress
     */
    protected void callUnzipListenerProgress(final int progress) {
        // The progress value is passed through unchanged. Its range is whatever the subclass
        // reports.
        if (unzipListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unzipListener != null) {
                    unzipListener.onProgress(progress);
                }
            }
        });
    }

    /**
     * 调用视频解压监听器接口
     */
    protected void callUnzipListenerDone() {
        if (unzipListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (unzipListener != null) {
                    unzipListener.onDone();
                }
            }
        });
    }

    /**
     * 调用等待监听器接口
     */
    protected void callWaitingListenerEnterWaiting() {
        // Only entering the waiting state is signalled. No matching leave event exists here.
        if (waitingListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (waitingListener != null) {
                    waitingListener.onEnterWaiting();
                }
            }
        });
    }

    /**
     * 调用ppt下载成功.
     */
    protected final void callPptListenerSuccess() {
        // The three ppt dispatch methods are final, so subclasses can trigger them but not change
        // how they are delivered.
        if (pptListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pptListener != null) {
                    pptListener.onSuccess();
                }
            }
        });
    }

    /**
     * 调用ppt下载失败.
     */
    protected final void callPptListenerFailure(@PolyvPptErrorReason.PptErrorReason final int errorReason) {
        // The reason is a plain int marked with the PptErrorReason annotation and is forwarded as
        // is.
        if (pptListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pptListener != null) {
                    pptListener.onFailure(errorReason);
                }
            }
        });
    }

    /**
     * 调用ppt下载进度.
     */
    protected final void callPptListenerProgress(final int current, final int total) {
        // current and total are forwarded without any scaling, unlike the video progress in
        // callProgressListenerDownload.
        if (pptListener == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (pptListener != null) {
                    pptListener.onProgress(current, total);
                }
            }
        });
    }

    /**
     * sdk内部调用开始下载回调
     */
    private void callSDKStartListener() {
        // Called inline rather than posted, so the SDK listener runs on whatever thread reported
        // the start and finishes before the external start callback is queued.
        if (sdkStartListener == null) {
            return;
        }

        sdkStartListener.onStart();
    }

    /**
     * sdk内部调用暂停下载回调
     */
    private void callSDKStopListener() {
        if (sdkStopListener == null) {
            return;
        }

        sdkStopListener.onStop();
    }

    /**
     * sdk内部调用下载成功回调
     */
    protected void callSDKEndListenerSuccess() {
        // Protected and synchronous. callProgressListenerSuccess calls it after posting the newer
        // success callback, so with a background caller the two may overlap.
        if (sdkEndListener == null) {
            return;
        }

        sdkEndListener.onSuccess();
    }

    /**
     * sdk内部调用下载失败回调
     */
    protected void callSDKEndListenerFail() {
        if (sdkEndListener == null) {
            return;
        }

        sdkEndListener.onFail();
    }

    /**
     * 清除进度、sdk结束与ppt监听器
     */
    protected void clearListener() {
        // Only the progress, SDK end and ppt slots are cleared. Start, stop, before-start,
        // video-info, unzip and waiting listeners stay registered. Runnables already posted
        // re-read these fields, so a cleared listener does not receive queued events.
        progressListener = null;
        progressListener2 = null;
        sdkEndListener = null;
        pptListener = null;
    }

    // </editor-fold>
}
