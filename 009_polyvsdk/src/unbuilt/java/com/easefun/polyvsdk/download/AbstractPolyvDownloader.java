/*
 * Base for downloaders that stores one listener of each kind and dispatches events to them. App
 * listeners (progress, before-start, start, stop) and SDK listeners (before-start, start, stop,
 * end), which PolyvDownloaderManager uses for its queue, are notified in pairs with the SDK side
 * first. The SDK side of start, stop, success or fail is sent whenever its listener is set, even
 * with no app listener. The two before-start checks run on the calling thread because their result
 * decides whether downloading proceeds; every other callback is posted to the main looper.
 * Subclasses call the protected call* methods at each stage of a download.
 */
package com.easefun.polyvsdk.download;

import android.os.Handler;
import android.os.Looper;

import com.easefun.polyvsdk.PolyvDownloadProgressListener;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderBeforeStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderProgressListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStartListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderStopListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKBeforeStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKEndListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStartListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKStopListener;
import com.easefun.polyvsdk.log.PolyvLogFile;

import java.util.List;

/**
 * 定义下载监听器的支持，回调均在主线程执行
 */
public abstract class AbstractPolyvDownloader implements PolyvDownloadListenerSetter {
    private IPolyvDownloaderProgressListener progressListener = null;
    private IPolyvDownloaderBeforeStartListener beforeStartListener = null;
    private IPolyvDownloaderStartListener startListener = null;
    private IPolyvDownloaderStopListener stopListener = null;

    private IPolyvDownloaderSDKBeforeStartListener sdkBeforeStartListener = null;
    private IPolyvDownloaderSDKStartListener sdkStartListener = null;
    private IPolyvDownloaderSDKStopListener sdkStopListener = null;
    private IPolyvDownloaderSDKEndListener sdkEndListener = null;

    /**
     * Set by subclasses through setDownloading and cleared here on success or failure;
     * callStopListener does not clear it.
     */
    private boolean downloading = false;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread in posting order,
     * whichever thread reports the event.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void setPolyvDownloadProressListener(PolyvDownloadProgressListener downloadProgressListener) {
        this.progressListener = downloadProgressListener;
    }

    @Override
    public void setPolyvDownloadProressListener(IPolyvDownloaderProgressListener downloadProgressListener) {
        this.progressListener = downloadProgressListener;
    }

    @Override
    public void setPolyvDownloadBeforeStartListener(IPolyvDownloaderBeforeStartListener downloadBeforeStartListener) {
        this.beforeStartListener = downloadBeforeStartListener;
    }

    @Override
    public void setPolyvDownloadStartListener(IPolyvDownloaderStartListener downloadStartListener) {
        this.startListener = downloadStartListener;
    }

    @Override
    public void setPolyvDownloadStopListener(IPolyvDownloaderStopListener downloadStopListener) {
        this.stopListener = downloadStopListener;
    }

    @Override
    public void setPolyvDownloadSDKBeforeStartListener(IPolyvDownloaderSDKBeforeStartListener polyvDownloadSDKBeforeStartListener) {
        this.sdkBeforeStartListener = polyvDownloadSDKBeforeStartListener;
    }

    @Override
    public void setPolyvDownloadSDKStartListener(IPolyvDownloaderSDKStartListener polyvDownloadSDKStartListener) {
        this.sdkStartListener = polyvDownloadSDKStartListener;
    }

    @Override
    public void setPolyvDownloadSDKStopListener(IPolyvDownloaderSDKStopListener polyvDownloadSDKStopListener) {
        this.sdkStopListener = polyvDownloadSDKStopListener;
    }

    @Override
    public void setPolyvDownloadSDKEndListener(IPolyvDownloaderSDKEndListener polyvDownloadSDKEndListener) {
        this.sdkEndListener = polyvDownloadSDKEndListener;
    }

    protected void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    protected boolean getDownloading() {
        return this.downloading;
    }

    /**
     * 回调进度监听器的方法
     */
    protected void callProgressListenerDownload(final long current, final long total) {
        // Checked before posting so no work is queued when nobody listens, and again inside run
        // because clearListener or a setter may change it in between.
        if (progressListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onDownload(current, total);
                    }
                }
            });
        }
    }

    protected void callProgressListenerSuccess() {
        // The flag and the SDK end notice are handled apart from the app listener, so the
        // manager's slot is released even with no progress listener.
        downloading = false;
        notifySdkEnd();

        if (progressListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null) {
                        progressListener.onDownloadSuccess();
                    }
                }
            });
        }
    }

    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String playId, String videoId) {
        // The shorter overloads pass null for the exception list and the log file paths.
        callProgressListenerFail(errorReason, playId, videoId, null);
    }

    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String playId, String videoId, List<String> exceptionList) {
        callProgressListenerFail(errorReason, playId, videoId, exceptionList, null);
    }

    protected void callProgressListenerFail(final PolyvDownloaderErrorReason errorReason, String playId, String videoId, List<String> exceptionList, List<String> logFilePathList) {
        downloading = false;
        notifySdkError();

        if (progressListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (progressListener != null)
                        progressListener.onDownloadFail(errorReason);
                }
            });
        }

        // Runs on the reporting thread, not the main looper, for every failure, whether or not a
        // listener is set.
        PolyvLogFile.extractLogcat2File(playId, videoId, exceptionList, logFilePathList);
    }

    /**
     * 回调在真正的下载准备开始之前监听器的方法，两个监听器都会被调用
     */
    protected boolean callBeforeStartListener() {
        // The SDK queue check runs first, and the app listener is consulted even when the queue
        // refused. SDK true with app false admits the key and then backs out through
        // notifySdkStop. SDK false leaves the key waiting and returns false whatever the app says.
        boolean sdkAllowed = checkSdkBeforeStart();
        boolean userAllowed = beforeStartListener == null || beforeStartListener.onBeforeStart();
        if (sdkAllowed && !userAllowed) {
            // The queue admitted this download, so the manager is told it stopped and can free the slot.
            notifySdkStop();
        }
        return sdkAllowed && userAllowed;
    }

    /**
     * 回调在真正的下载准备开始之后监听器的方法
     */
    protected void callStartListener() {
        // SDK start is posted before the app's onStart, so the main thread delivers it first.
        notifySdkStart();

        if (startListener != null) {
            mainHandler.post(new Runnable() {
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
     * 回调在暂停之后监听器的方法
     */
    protected void callStopListener() {
        // Posting the SDK stop first lets the manager free this slot and promote a waiting
        // download before the app's onStop runs.
        notifySdkStop();

        if (stopListener != null) {
            mainHandler.post(new Runnable() {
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
     * sdk内部的开始前检查，没有监听器时允许开始
     */
    private boolean checkSdkBeforeStart() {
        // A downloader with no SDK listener, for example one not created by the manager, bypasses
        // the queue and may start.
        if (sdkBeforeStartListener != null) {
            return sdkBeforeStartListener.onBeforeStart();
        }
        return true;
    }

    private void notifySdkStart() {
        if (sdkStartListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sdkStartListener != null) {
                        sdkStartListener.onStart();
                    }
                }
            });
        }
    }

    private void notifySdkStop() {
        if (sdkStopListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sdkStopListener != null) {
                        sdkStopListener.onStop();
                    }
                }
            });
        }
    }

    /**
     * Success and failure share sdkEndListener; notifySdkError sends onFail instead of onSuccess.
     */
    private void notifySdkEnd() {
        if (sdkEndListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sdkEndListener != null) {
                        sdkEndListener.onSuccess();
                    }
                }
            });
        }
    }

    private void notifySdkError() {
        if (sdkEndListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (sdkEndListener != null) {
                        sdkEndListener.onFail();
                    }
                }
            });
        }
    }

    /**
     * Only the progress and SDK end listeners are dropped; runnables already posted for them see
     * null and do nothing, and the other listeners stay attached.
     */
    protected void clearListener() {
        this.progressListener = null;
        this.sdkEndListener = null;
    }

}
