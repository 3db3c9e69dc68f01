/*
 * Downloads the video, audio or slide archive of one vid at a requested bitrate, and reports
 * progress, speed, failures and completion through listener hooks inherited from the base
 * downloader. start() queues a release of any earlier task, then queues a validation pass on the
 * callback executor. When every precondition holds, that pass hands a DownloadTask to a
 * single-thread download executor. The task fetches the video JSON, settles the real bitrate and a
 * source URL, and hands off to an m3u8, zip or plain-file downloader; their completion listeners
 * then store interactive questions, the playlist where there is one, and extra resources. Stop,
 * shutdown and delete are queued on the same callback executor, so with its default single thread
 * they run in the order they were called relative to start. The slide archive downloads separately
 * on its own executor and starts at most once per task.
 */
package com.easefun.polyvsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.download.PolyvDownloadFileInfo;
import com.easefun.polyvsdk.download.PolyvDownloadSpeedTimer;
import com.easefun.polyvsdk.download.PolyvDownloaderBase;
import com.easefun.polyvsdk.download.PolyvDownloaderStrategyType;
import com.easefun.polyvsdk.download.PolyvFileDownloader;
import com.easefun.polyvsdk.download.PolyvM3u8Downloader;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.zip.IPolyvDownloaderZipListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.ppt.PolyvPptZipDownloader;
import com.easefun.polyvsdk.download.util.DownloadDidUtils;
import com.easefun.polyvsdk.download.util.PolyvDownloadTools;
import com.easefun.polyvsdk.download.util.PolyvDownloaderUtils;
import com.easefun.polyvsdk.download.zip.PolyvZipDownloader;
import com.easefun.polyvsdk.download.zip.PolyvZipMultimedia;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequest;
import com.easefun.polyvsdk.net.PolyvNetQuestionRequestResult;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequest;
import com.easefun.polyvsdk.net.PolyvNetVideoJSONRequestResult;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * Instances hold mutable state (the current task, the reported bitrate, the context) that is
 * written both on the callback executor and on the download thread. Most public methods only queue
 * work, so they return before that work has run.
 */
public class PolyvDownloader extends PolyvDownloaderBase implements IPolyvDownloader {

    /**
     * File type codes taken by the deprecated constructors. They are passed straight through as
     * the strategy type, where 0, 1 and 2 select the video, audio and PPT branches of
     * DownloadTask.run and of the delete switch.
     */
    public static final int FILE_VIDEO = 0;
    public static final int FILE_AUDIO = 1;
    public static final int FILE_PPT = 2;

    private static final String TAG = "PolyvDownloader";

    /**
     * Vid given at construction. It becomes the task's download id, and it is also read through
     * PolyvDownloader.this when the did is appended to playlist URLs and when interactive
     * questions are requested.
     */
    private final String videoId;
    /**
     * Read once from the SDK utility at construction and passed to every failure callback and
     * delete error report.
     */
    private final String pid;
    /**
     * Serializes start validation, stop, shutdown, deletion and the end-listener calls. A
     * caller-supplied executor replaces the default single thread, and then the relative order of
     * these jobs depends on that executor.
     */
    private final ExecutorService callbackExecutor;
    /**
     * Runs DownloadTask instances one at a time. ShutdownTask shuts it down for good, and after
     * that start() fails at its isShutdown check with a runtime-exception reason.
     */
    private final ExecutorService downloadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Separate single thread for the slide archive, so it downloads alongside the media instead of
     * waiting behind it.
     */
    private final ExecutorService pptExecutor = Executors.newSingleThreadExecutor();
    @PolyvDownloaderStrategyType.StrategyType
    private final int strategyType;
    /**
     * The constructor always sets this to SPEED_1X. The null check in start() and the speed
     * switches in DownloadTask read this value.
     */
    private final Video.HlsSpeedType hlsSpeedType;
    /**
     * Counts bytes from whichever downloader is active and from extra-resource downloads. It is
     * started just before a downloader starts, and stopped by each listener's cleanup and by
     * StopTask.
     */
    private final PolyvDownloadSpeedTimer speedController;
    /**
     * The current task. The start runnable replaces it and StopTask clears it, both on the
     * callback executor, while isCallbackProgressWhereExists reads it on the caller's thread.
     */
    private DownloadTask downloadTask = null;
    /**
     * Starts at the automatic value. DownloadTask.run overwrites it with the resolved bitrate, so
     * later success callbacks and did appending report the real one.
     */
    private int bitRate = PolyvBitRate.ziDong.getNum();
    /**
     * Copied into each new task as resumeDownload, and from there into the m3u8 downloader's
     * paused flag.
     */
    private boolean callbackProgressWhereExists = true;
    /**
     * When false, DownloadTask.run rejects an automatic bitrate, or one above the video's default,
     * instead of adjusting it.
     */
    private boolean allowAdaptiveBitrate = true;
    /**
     * Application context, or null. When it is null, start() skips the network and
     * write-permission checks.
     */
    private Context context;

    @Deprecated
    public PolyvDownloader(String videoId, int bitrate) {
        // Defaults the speed type to 1x and goes on through the chain to the strategy-type
        // constructor.
        this(videoId, bitrate, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    public PolyvDownloader(String videoId, int bitrate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // Defaults the file type to video, which becomes strategy type 0.
        this(videoId, bitrate, FILE_VIDEO, hlsSpeedType);
    }

    @Deprecated
    public PolyvDownloader(String videoId, int bitrate, @FileType int fileType) {
        // Keeps the given file type and defaults the speed to 1x.
        this(videoId, bitrate, fileType, Video.HlsSpeedType.SPEED_1X);
    }

    @Deprecated
    public PolyvDownloader(String videoId, int bitrate, @FileType int fileType, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // Maps the file type onto the strategy-type constructor, so FILE_VIDEO, FILE_AUDIO and
        // FILE_PPT act as strategy values 0, 1 and 2.
        this(fileType, videoId, bitrate);
    }

    public PolyvDownloader(@PolyvDownloaderStrategyType.StrategyType int strategyType, String videoId, int bitRate) {
        // A null callback executor makes the main constructor create its own single-thread
        // executor.
        this(strategyType, videoId, bitRate, null);
    }

    public PolyvDownloader(@PolyvDownloaderStrategyType.StrategyType int strategyType, String videoId, int bitRate, @Nullable ExecutorService callbackExecutor) {
        // The pid is captured here, so a later change in the SDK utility does not affect this
        // downloader.
        this.pid = PolyvSDKUtil.getPid();
        this.videoId = videoId;
        this.bitRate = bitRate;
        this.strategyType = strategyType;
        this.hlsSpeedType = Video.HlsSpeedType.SPEED_1X;
        this.speedController = new PolyvDownloadSpeedTimer();
        // Falls back to a private single thread. That keeps stop-then-start ordering strict when
        // no executor is supplied.
        this.callbackExecutor = callbackExecutor == null ? Executors.newSingleThreadExecutor() : callbackExecutor;
    }

    /**
     * Uses the bitRate field. After DownloadTask.run has resolved the bitrate, this reports the
     * actual one rather than the one requested.
     */
    protected void callProgressListenerSuccess() {
        callProgressListenerSuccess(bitRate);
    }

    @Override
    protected final void callSDKEndListenerSuccess() {
        // Moves the base end-success callback onto the callback executor, so it runs after any
        // stop or start work already queued there instead of on the downloader's thread.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PolyvDownloader.super.callSDKEndListenerSuccess();
            }
        });
    }

    @Override
    protected final void callSDKEndListenerFail() {
        // Same hop as the success variant, for the end-failure callback.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                PolyvDownloader.super.callSDKEndListenerFail();
            }
        });
    }

    @Override
    public boolean isDownloading() {
        return getDownloading();
    }

    @Override
    @Deprecated
    public void start() {
        // A null context means the stored context is cleared, so the network and
        // storage-permission checks in start() are skipped.
        start(null);
    }

    /**
     * Returns at once. The preconditions are checked on the callback executor, and each one that
     * fails calls the progress-fail listener with its own error type and returns before any task
     * is created.
     */
    @Override
    public void start(Context context) {
        // Only the application context is kept, so an activity passed in is not retained. A null
        // argument clears any context stored by an earlier call.
        if (context != null) {
            this.context = context.getApplicationContext();
        } else {
            this.context = null;
        }

        // Queues a release of the running task without firing the stop listener, ahead of the
        // validation runnable. On the default single thread the old task is therefore cancelled
        // before its replacement is built.
        stopInternal(false, false);
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // With no external before-start listener, the SDK's internal check decides.
                // Otherwise the external listener decides. A refusal moves the downloader into the
                // waiting state and nothing else happens.
                if (beforeStartListener2 == null) {
                    if (!callSDKBeforeStartListenerInternal()) {
                        callWaitingListenerEnterWaiting();
                        return;
                    } else {
                        callStartListener2();
                    }
                } else {
                    boolean can = callBeforeStartListenerExternal();
                    if (!can) {
                        callWaitingListenerEnterWaiting();
                        return;
                    }
                    callStartListener2();
                }

                // Each validation below reports failure through the progress-fail listener and
                // returns. The start listener has already fired by this point.
                if (TextUtils.isEmpty(videoId)) {
                    String message = "vid is null";
                    Log.e(TAG, message);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_IS_NULL, new Throwable(message)), pid, videoId, bitRate);
                    return;
                }

                if (!PolyvSDKUtil.validateVideoId(videoId)) {
                    String message = "vid error";
                    Log.e(TAG, message);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VID_ERROR, new Throwable(message)), pid, videoId, bitRate);
                    return;
                }

                // In single-account mode the vid's first ten characters must equal the client's
                // user id. Multi-account mode makes its ownership check later in DownloadTask.run,
                // where some video types are exempt.
                if (!PolyvSDKClient.getInstance().mutilAccount) {
                    // vid的前10位与用户id比较
                    String userId = videoId.substring(0, 10);
                    if (!PolyvSDKClient.getInstance().getUserId().equals(userId)) {
                        String msg = "没有权限，不能下载该视频";
                        Log.e(TAG, msg);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, new Throwable(msg)), pid, videoId, bitRate);
                        return;
                    }
                }

                if (hlsSpeedType == null) {
                    String msg = "视频速度为null";
                    Log.e(TAG, msg);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_SPEED_TYPE_IS_NULL, new Throwable(msg)), pid, videoId, bitRate);
                    return;
                }

                // Skipped when no context was given, because the network helper needs one.
                if (PolyvDownloader.this.context != null && !PolyvSDKUtil.isOpenNetwork(PolyvDownloader.this.context)) {
                    String msg = "没有打开网络";
                    Log.e(TAG, msg);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED, new Throwable(msg)), pid, videoId, bitRate);
                    return;
                }


                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    String message = "下载文件目录未设置";
                    Log.e(TAG, message);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable(message)), pid, videoId, bitRate);
                    return;
                }

                // Write permission is required only when the download directory lies outside this
                // app's own Android/data/<package> folder on external storage, which an app may
                // write to without that permission. Example: a directory under
                // Android/data/<package>/files passes even when the permission is denied.
                if (PolyvDownloader.this.context != null
                        && ContextCompat.checkSelfPermission(PolyvDownloader.this.context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED
                        && !downloadDir.getAbsolutePath().contains(new File(Environment.getExternalStorageDirectory(),
                        "Android/data/" + PolyvDownloader.this.context.getPackageName()).getAbsolutePath())) {
                    String message = "拒绝写入SD卡";
                    Log.e(TAG, message);

                    List<String> paths = new ArrayList<>();
                    paths.add(downloadDir.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_EXTERNAL_STORAGE_DENIED, new Throwable(message)),
                            pid, videoId, bitRate, null, paths);
                    return;
                }

                // getExternalStorageState(File) exists only from API 21, so older devices skip the
                // state check. MEDIA_UNKNOWN is accepted along with MEDIA_MOUNTED.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String storageState = Environment.getExternalStorageState(downloadDir);
                    if (!storageState.equals(Environment.MEDIA_MOUNTED)
                            && !storageState.equals(Environment.MEDIA_UNKNOWN)) {
                        PolyvDownloaderErrorReason.ErrorType errorType;
                        switch (storageState) {
                            case Environment.MEDIA_REMOVED:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_REMOVED;
                                break;
                            case Environment.MEDIA_UNMOUNTED:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_UNMOUNTED;
                                break;
                            case Environment.MEDIA_CHECKING:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_CHECKING;
                                break;
                            case Environment.MEDIA_NOFS:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_NOFS;
                                break;
                            case Environment.MEDIA_MOUNTED_READ_ONLY:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_MOUNTED_READ_ONLY;
                                break;
                            case Environment.MEDIA_SHARED:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_SHARED;
                                break;
                            case Environment.MEDIA_BAD_REMOVAL:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_BAD_REMOVAL;
                                break;
                            case Environment.MEDIA_UNMOUNTABLE:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_UNMOUNTABLE;
                                break;
                            case Environment.MEDIA_EJECTING:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_EJECTING;
                                break;
                            // Any state not listed above, including ones added in later platform
                            // versions, is reported as MEDIA_UNKNOWN.
                            default:
                                errorType = PolyvDownloaderErrorReason.ErrorType.MEDIA_UNKNOWN;
                        }
                        String message = "SD卡状态错误" + storageState + "," + downloadDir.getAbsolutePath();
                        Log.e(TAG, message);

                        // 回调
                        List<String> erros = new ArrayList<String>();
                        erros.add(message);

                        List<String> paths = new ArrayList<>();
                        // The reported path is the directory merged with its subdirectory, not the
                        // bare download directory.
                        paths.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(errorType, new Throwable(message)),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }
                }

                // The utility call is tried first. Only when it reports failure is the plain
                // File.mkdirs attempted, and that call separates a thrown exception from a false
                // result, though both give NOT_CREATE_DIR.
                if (!PolyvDownloadDirUtil.mkdirs(downloadDir)) {
                    boolean mkdirsResult = false;
                    try {
                        mkdirsResult = downloadDir.mkdirs();
                    } catch (Exception e) {
                        String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, errorMessage);

                        List<String> erros = new ArrayList<String>();
                        erros.add(errorMessage);
                        List<String> paths = new ArrayList<>();
                        paths.add(downloadDir.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, e),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }

                    if (!mkdirsResult) {
                        String message = "不能创建下载目录" + downloadDir.getAbsolutePath();
                        Log.e(TAG, message);

                        // 回调
                        List<String> erros = new ArrayList<String>();
                        erros.add(message);

                        List<String> paths = new ArrayList<>();
                        paths.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(message)),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }
                }

                // Per-vid folder that downloadExtraResources later fills with the first image and
                // subtitle files.
                File videoDownloadExtraResourceDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoId);
                if (videoDownloadExtraResourceDir == null) {
                    String message = "附加资源目录未设置";
                    Log.e(TAG, message);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.EXTRA_DIR_IS_NUll, new Throwable(message)), pid, videoId, bitRate);
                    return;
                }

                // Same two-step directory creation as for the download directory, with the
                // extra-dir error type.
                if (!PolyvDownloadDirUtil.mkdirs(videoDownloadExtraResourceDir)) {
                    boolean mkdirsResult = false;
                    try {
                        mkdirsResult = videoDownloadExtraResourceDir.mkdirs();
                    } catch (Exception e) {
                        String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, errorMessage);

                        List<String> erros = new ArrayList<String>();
                        erros.add(errorMessage);
                        List<String> paths = new ArrayList<>();
                        paths.add(videoDownloadExtraResourceDir.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_EXTRA_DIR, e),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }

                    if (!mkdirsResult) {
                        String message = "不能创建附加资源目录" + videoDownloadExtraResourceDir.getAbsolutePath();
                        Log.e(TAG, message);

                        // 回调
                        List<String> erros = new ArrayList<String>();
                        erros.add(message);

                        List<String> paths = new ArrayList<>();
                        paths.add(videoDownloadExtraResourceDir.getAbsolutePath());
                        // This failure reports both the extra folder and the merged download path.
                        paths.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_EXTRA_DIR, new Throwable(message)),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }
                }

                // 让下载目录中的媒体文件不被系统媒体库扫描
                File nomedia = new File(downloadDir, ".nomedia");
                // An existing .nomedia file is left as it is, and only its creation failure stops
                // the start.
                if (!nomedia.exists()) {
                    boolean createResult = false;
                    try {
                        createResult = nomedia.createNewFile();
                    } catch (IOException e) {
                        String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, errorMessage);

                        List<String> erros = new ArrayList<String>();
                        erros.add(errorMessage);
                        List<String> paths = new ArrayList<>();
                        paths.add(nomedia.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_NOMEDIA_ERROR, e),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }

                    if (!createResult) {
                        String message = "创建nomedia文件失败" + nomedia.getAbsolutePath();
                        Log.e(TAG, message);

                        // 回调
                        List<String> erros = new ArrayList<String>();
                        erros.add(message);

                        List<String> paths = new ArrayList<>();
                        paths.add(nomedia.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_NOMEDIA_ERROR, new Throwable(message)),
                                pid, videoId, bitRate, erros, paths);
                        return;
                    }
                }

                // True after stop(true) or delete() has run ShutdownTask. This downloader can then
                // never start again and has to be replaced by a new instance.
                if ((downloadExecutor.isShutdown() || downloadExecutor.isTerminated())) {
                    String message = "下载线程阻塞：isShutdown(" + downloadExecutor.isShutdown() + ")"
                            + ", isTerminated(" + downloadExecutor.isTerminated() + ")";
                    Log.e(TAG, message);

                    // 回调
                    List<String> erros = new ArrayList<String>();
                    erros.add(message);

                    List<String> paths = new ArrayList<>();
                    paths.add(nomedia.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, new Throwable(message)),
                            pid, videoId, bitRate, erros, paths);
                    return;
                }

                // The task takes the bitrate and the resume flag as they are at this moment. Later
                // setter calls change only the field, except that setPaused forwards the flag to
                // the running m3u8 downloader.
                downloadTask = new DownloadTask(PolyvDownloader.this.context, pid, videoId, bitRate, hlsSpeedType, callbackProgressWhereExists, strategyType);
                downloadExecutor.execute(downloadTask);
            }
        });
    }

    @Override
    public void stop() {
        // A plain stop keeps the executors alive, so start() can be called again on this instance.
        stop(false);
    }

    @Override
    public void stop(boolean shutdown) {
        // Fires the stop listener, unlike the internal stop queued by start() and delete().
        stopInternal(shutdown, true);
    }

    /**
     * The shutdown is queued after the stop, so the task is released before its executors stop
     * taking work.
     */
    private void stopInternal(boolean shutdown, boolean callStop) {
        callbackExecutor.execute(new StopTask(callStop));
        if (shutdown) {
            callbackExecutor.execute(new ShutdownTask());
        }
    }

    private class StopTask implements Runnable {

        /**
         * False for the internal stops issued by start() and delete(), which must not report a
         * user stop.
         */
        private boolean callStopListener;

        StopTask(boolean callStopListener) {
            this.callStopListener = callStopListener;
        }

        @Override
        public void run() {
            // The speed timer stops first, so no speed callback follows the release. The
            // downloading flag is cleared before the stop listener runs.
            speedController.stop();
            if (downloadTask != null) {
                downloadTask.release();
                downloadTask = null;
            }
            setDownloading(false);
            if (callStopListener) {
                callStopListener();
            }
        }

    }

    /**
     * Used by stop(true) and delete(). ExecutorService.shutdown lets already-queued tasks finish
     * but refuses new ones, and clearListener then detaches the listeners.
     */
    private class ShutdownTask implements Runnable {

        @Override
        public void run() {
            downloadExecutor.shutdown();
            pptExecutor.shutdown();
            clearListener();
        }

    }

    @Override
    public void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener listener) {
        // Handed straight to the speed timer, which owns the listener.
        speedController.setSpeedListener(listener);
    }

    @Override
    public void isCallbackProgressWhereExists(boolean isCallbackProgressWhereExists) {
        // Stored for future tasks and also forwarded to the current task, which passes it only to
        // an m3u8 downloader.
        this.callbackProgressWhereExists = isCallbackProgressWhereExists;

        if (downloadTask != null) {
            downloadTask.setPaused(isCallbackProgressWhereExists);
        }
    }

    @Override
    public boolean isCallbackProgressWhereExists() {
        return callbackProgressWhereExists;
    }

    @Override
    public void setSpeedCallbackInterval(int interval) {
        // The timer owns the interval. Its meaning and units are defined by
        // PolyvDownloadSpeedTimer.
        speedController.setSpeedInterval(interval);
    }

    @Override
    public int getSpeedCallbackInterval() {
        return speedController.getSpeedInterval();
    }

    @Override
    public void setAllowAdaptiveBitrate(boolean allowAdaptiveBitrate) {
        // Read by DownloadTask.run at the bitrate check, so a change takes effect for a task that
        // has not yet reached that point.
        this.allowAdaptiveBitrate = allowAdaptiveBitrate;
    }

    @Override
    public boolean isAllowAdaptiveBitrate() {
        return allowAdaptiveBitrate;
    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * 删除当前视频对象的下载文件，包括视频，音频，ppt等，以及数据库中的记录
     *
     * @return true，执行删除操作，否则无法执行
     */
    @Override
    public boolean delete() {
        // Uses this downloader's own vid, current bitrate and speed type, so after a download it
        // targets the resolved bitrate.
        return deleteVideoInternal(videoId, bitRate, hlsSpeedType);
    }

    /**
     * Stops and shuts down this downloader first, so the instance cannot start again. The
     * synchronous checks decide the return value, while file and database removal runs later on
     * the callback executor; true therefore means only that the deletion was queued.
     */
    private boolean deleteVideoInternal(@NonNull final String vid, final int bitRate, @NonNull final Video.HlsSpeedType hlsSpeedType) {
        stopInternal(true, false);

        // Invalid input is reported through reportDeleteError rather than through the progress
        // listeners, which ShutdownTask clears.
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            String message = "删除视频，vid错误" + vid;
            ArrayList<String> erros = new ArrayList<>();
            erros.add(message);
            PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
            return false;
        }

        // A bitrate that PolyvBitRate does not recognise is rejected before anything is removed.
        if (PolyvBitRate.getBitRate(bitRate) == null) {
            String message = "删除视频，码率错误" + bitRate;
            ArrayList<String> erros = new ArrayList<>();
            erros.add(message);
            PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
            return false;
        }

        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            String message = "删除视频，下载目录未设置";
            ArrayList<String> erros = new ArrayList<>();
            erros.add(message);
            PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
            return false;
        }

        // Runs after the queued StopTask and ShutdownTask on the default executor, so the task has
        // already released its downloaders when files are removed.
        callbackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                deleteVideoFiles(vid, bitRate, hlsSpeedType);
                // Interactive questions and the video record are removed even when file deletion
                // returns early on a failed check.
                PolyvSDKClient.getInstance().getQuestionDBService().deleteQuestionByVid(vid);
                PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(vid);
            }

            // The checks are repeated because this runs later, and the download directory is read
            // again at that time.
            private void deleteVideoFiles(String vid, int bitRate, Video.HlsSpeedType hlsSpeedType) {

                if (!PolyvSDKUtil.validateVideoId(vid)) {
                    String message = "删除视频，vid错误" + vid;
                    ArrayList<String> erros = new ArrayList<>();
                    erros.add(message);
                    PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
                    return;
                }

                if (PolyvBitRate.getBitRate(bitRate) == null) {
                    String message = "删除视频，码率错误" + bitRate;
                    ArrayList<String> erros = new ArrayList<>();
                    erros.add(message);
                    PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
                    return;
                }

                if (hlsSpeedType == null) {
                    String message = "删除视频，视频播放速度为空";
                    ArrayList<String> erros = new ArrayList<>();
                    erros.add(message);
                    PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
                    return;
                }

                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    String message = "删除视频，下载目录未设置";
                    ArrayList<String> erros = new ArrayList<>();
                    erros.add(message);
                    PolyvDownloadTools.reportDeleteError(pid, vid, bitRate, null, erros);
                    return;
                }

                // Chooses by this downloader's strategy type, not by the arguments. Video and
                // audio also delete the slide archive, and strategy values outside 0 to 2 remove
                // no files.
                switch (strategyType) {
                    case 0: // 视频
                        PolyvDownloaderUtils.deleteAllVideoFile(vid, bitRate, downloadDir, hlsSpeedType);
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;

                    case 1: // 音频
                        PolyvDownloaderUtils.deleteAllAudioFile(vid, bitRate, downloadDir, hlsSpeedType);
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;

                    case 2: // ppt
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                    default:
                }
            }
        });

        return true;
    }

    @Override
    @Deprecated
    public boolean deleteVideo() {
        // Deprecated alias of delete() with the same fields.
        return deleteVideo(videoId, bitRate, hlsSpeedType);
    }

    @Override
    @Deprecated
    public boolean deleteVideo(@NonNull String vid, int bitRate) {
        // The speed type defaults to 1x. The vid and bitrate given here may differ from this
        // downloader's own, but the strategy type used is still this instance's.
        return deleteVideo(vid, bitRate, Video.HlsSpeedType.SPEED_1X);
    }

    @Override
    @Deprecated
    public boolean deleteVideo(@NonNull String vid, int bitRate, @NonNull Video.HlsSpeedType hlsSpeedType) {
        // Note that this also shuts down this instance's executors, whatever vid is passed.
        return deleteVideoInternal(vid, bitRate, hlsSpeedType);
    }

    @Deprecated
    public static void deleteVideo(String vid) {
        // Static variant that goes to the utility directly and does not touch any downloader's
        // executors.
        PolyvDownloaderUtils.deleteVideo(vid);
    }

    /**
     * Marker annotation with no values, kept at runtime and placed on the fileType parameters of
     * the deprecated constructors.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FileType {
    }

    //下载任务
    private class DownloadTask implements Runnable {

        /**
         * Copy of the outer strategy type: 0 video, 1 audio, 2 slide archive only.
         */
        private final int strategyType;
        private final Context context;
        private final String pid;
        /**
         * The vid this task downloads. Directory and file names use its part before the first
         * underscore; the audio file name uses the part before the last one.
         */
        private final String videoIdOrDownloadVid;
        /**
         * Starts as the requested bitrate and is replaced by the resolved one in run(). Every
         * later path name and callback uses the resolved value.
         */
        private int bitRate;
        private final Video.HlsSpeedType hlsSpeedType;

        /**
         * Created for the bitrate as requested, before run() resolves it.
         */
        private final PolyvPptZipDownloader pptDownloader;
        /**
         * One-shot guard, so the first progress callback, or the PPT strategy, starts the slide
         * download and later callbacks do not.
         */
        private boolean pptNotStarted = true;

        /**
         * Filled from the first JSON request and possibly replaced by requestVideoJson. Every
         * progress callback sizes itself from it.
         */
        private PolyvVideoVO videoVO = null;
        /**
         * Raw JSON text that saveVideoJson writes to disk. It stays empty if no successful request
         * ever set it.
         */
        private String videoJsonBody = "";
        /**
         * First image and subtitle URLs, built in run() before a downloader starts. Each URL adds
         * one step to totalSize.
         */
        private List<String> extraFileUrls = null;

        /**
         * At most one of these three is set per run, chosen by the source URL's suffix. Each
         * listener's cleanup destroys its own downloader and clears it.
         */
        private PolyvM3u8Downloader fileDownloader = null;
        private PolyvFileDownloader segmentDownloader = null;
        private PolyvZipDownloader zipDownloader = null;
        /**
         * Set by release(). It is checked between the blocking steps, so a stopped task returns
         * without further callbacks, though a network call already in progress runs to its end.
         */
        private boolean cancelled = false;

        /**
         * Progress is counted in steps, not bytes: segments for m3u8 sources, or 100 percent
         * points for file and zip sources, plus the JSON, questions, playlist and extra-resource
         * steps.
         */
        private long downloadedSize = 0;
        private long totalSize = 0;
        /**
         * Taken from callbackProgressWhereExists and applied to the m3u8 downloader before it
         * starts.
         */
        private boolean resumeDownload = true;
        /**
         * Wraps the slide download on pptExecutor, so release() can cancel it if it has not yet
         * begun.
         */
        private FutureTask<Boolean> pptTask = null;

        DownloadTask(@Nullable Context context, @NonNull String pid, @NonNull String videoIdOrDownloadVid, int bitRate, Video.HlsSpeedType hlsSpeedType, boolean resumeDownload, @PolyvDownloaderStrategyType.StrategyType int strategyType) {
            this.context = context;
            this.pid = pid;
            this.videoIdOrDownloadVid = videoIdOrDownloadVid;
            this.bitRate = bitRate;
            this.hlsSpeedType = hlsSpeedType;
            this.strategyType = strategyType;
            this.resumeDownload = resumeDownload;
            this.pptDownloader = new PolyvPptZipDownloader(this.context, pid, videoIdOrDownloadVid, bitRate);
        }

        void release() {
            // Set before the downloaders are cancelled, so callbacks that are still running see
            // the task as stopped.
            cancelled = true;

            if (fileDownloader != null) {
                fileDownloader.cancel();
                fileDownloader.destroy();
                fileDownloader = null;
            }

            if (segmentDownloader != null) {
                segmentDownloader.cancel();
                segmentDownloader.destroy();
                segmentDownloader = null;
            }

            if (zipDownloader != null) {
                zipDownloader.cancel();
                zipDownloader.destroy();
                zipDownloader = null;
            }

            // The slide downloader always exists, so it is cancelled without a null check, and the
            // pending FutureTask is then dropped.
            pptDownloader.cancel();
            pptDownloader.destroy();
            cancelPptDownload();
        }

        void setPaused(boolean paused) {
            // Only the m3u8 downloader takes a paused flag; file and zip downloads ignore it.
            if (fileDownloader != null) {
                fileDownloader.setPaused(paused);
            }
        }

        @Override
        public void run() {
            // Lowers the priority of the download thread so that it competes less with the UI.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (cancelled) {
                return;
            }

            // Removes any stored record for this vid before fetching, so none exists while the
            // download is in progress.
            deleteVideo2(videoIdOrDownloadVid);
            if (cancelled) {
                return;
            }

            ArrayList<String> messages = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            // The messages and paths lists collect diagnostics that go with any failure report.
            PolyvNetVideoJSONRequestResult requestResult = PolyvNetVideoJSONRequest.requestVideoJSONFromSecure(context, videoIdOrDownloadVid, true, messages, paths);
            if (cancelled) {
                return;
            }

            // Result type 2 means no network, 3 a client-side error and 4 a server-side error.
            // Only the server case is also sent to the QOS error reporter.
            if (requestResult.getResultType() == 2) {
                String errorMessage = "没有联网";
                Log.e(TAG, errorMessage);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NETWORK_DENIED, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, messages, paths);
                return;
            } else if (requestResult.getResultType() == 3) {
                String errorMessage = "get video info error" + String.valueOf(requestResult.getResultType());
                Log.e(TAG, errorMessage);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_JSON_CLIENT_ERROR, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, messages, paths);
                return;
            } else if (requestResult.getResultType() == 4) {
                String errorMessage = "get video info error" + String.valueOf(requestResult.getResultType());
                Log.e(TAG, errorMessage);

                PolyvQOSAnalytics.error(pid, videoIdOrDownloadVid, "load_videojson_failure", PolyvQOSAnalytics.getQOSAnalyticsParam(), "" + requestResult.getResultType());
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_JSON_SERVER_ERROR, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, messages, paths);
                return;
            }

            videoVO = requestResult.getVideoVO();
            videoJsonBody = requestResult.getBody();
            // Video info is reported before any strategy-specific check, so the listener gets it
            // even when the download is then refused.
            callVideoInfoListener(videoVO);

            // ppt
            if (2 == strategyType) {
                startPptDownload();
                return;
            }

            // 音频
            if ((1 == strategyType) && (!videoVO.hasAudioPath())) {
                String message = "不存在音频文件";
                Log.e(TAG, message);

                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.AUDIO_NOT_EXIST, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                return;
            }

            // Any player error code other than "0" stops the download. The Chinese tip is shown,
            // or the English one when the Chinese tip is empty.
            if (!videoVO.getPlayerErrorCode().equals("0")) {
                String msgZhCn = videoVO.getPlayerErrorTipsZhCn();
                String msgEn = videoVO.getPlayerErrorTipsEn();

                Log.e(TAG, "视频错误状态码: " + videoVO.getPlayerErrorCode());
                Log.e(TAG, "视频错误提示: " + msgZhCn);

                String showMessage = TextUtils.isEmpty(msgZhCn) ? msgEn : msgZhCn;
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_STATUS_ERROR, new Throwable(showMessage)), pid, videoIdOrDownloadVid, bitRate);
                return;
            }

            // Statuses below 60 are refused with the status value in the message.
            if (videoVO.getStatus() < 60) {
                String message = "视频状态错误" + videoVO.getStatus();
                Log.e(TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_STATUS_ERROR, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                return;
            }

            int videoType = videoVO.getVideoType();
            // In multi-account mode a vid whose first ten characters are not the user id may still
            // be downloaded when its video type is 4 or 1.
            if (PolyvSDKClient.getInstance().mutilAccount) {
                // vid的前10位与用户id比较
                String userId = videoIdOrDownloadVid.substring(0, 10);
                if (!PolyvSDKClient.getInstance().getUserId().equals(userId)) {
                    if (videoType != 4 && videoType != 1) {
                        String msg = "没有权限，不能下载该视频";
                        Log.e(TAG, msg);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_PERMISSION, new Throwable(msg)), pid, videoIdOrDownloadVid, bitRate);
                        return;
                    }
                }
            }

            // With adaptive bitrate switched off, the request must be above the automatic value
            // and no higher than the video's default. Example: requesting 3 when the default is 2
            // fails here instead of dropping to 2.
            if (!allowAdaptiveBitrate && (bitRate <= PolyvBitRate.ziDong.getNum() || bitRate > videoVO.getDfNum())) {
                String message = "是否允许:" + allowAdaptiveBitrate + " " + bitRate + "码率的视频下载";
                Log.e(TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.VIDEO_BITRATE_NOT_EXIST, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                return;
            }

            // Worked example, with adaptive allowed: request 3 and default 2 gives 2; request 1
            // and default 2 stays 1; an automatic request takes the default.
            if ((bitRate > PolyvBitRate.ziDong.getNum())) {
                if (bitRate > videoVO.getDfNum()) {
                    bitRate = videoVO.getDfNum();
                }
            } else {
                // 自动选择视频码率
                bitRate = videoVO.getDfNum();
            }
            // 设置真实码率，用于正确反馈回调
            PolyvDownloader.this.bitRate = bitRate;

            File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
            if (downloadDir == null) {
                String message = "下载文件目录未设置";
                Log.e(TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                return;
            }

            String downloadUrl = "";
            // Bitrates count from 1 and the URL lists from 0, so bitrate 2 selects index 1.
            int selectM3U8Url = bitRate - 1;

            // 音频
            if (1 == strategyType) {
                // The JSON is fetched again before the audio checks. On failure the earlier
                // videoVO is kept.
                requestVideoJson(context, videoIdOrDownloadVid, messages, paths);

                // A valid local MP3 means the audio is already present. Full progress of 100 of
                // 100 is reported, followed by success, without any network download.
                File mp3 = PolyvVideoUtil.validateMP3Audio(videoIdOrDownloadVid, bitRate);
                if (mp3 != null) {
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }

                long limit = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                // A size of zero or less skips the free-space check.
                if (limit > 0 && downloadDir.getUsableSpace() < limit) {
                    String message = "内存不足，请清除内存后再试";
                    Log.e(TAG, message);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                    return;
                }

                try {
                    // The AAC link becomes the source URL. An exception from the getter is
                    // reported as a runtime failure.
                    downloadUrl = videoVO.getAacLink();
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, videoIdOrDownloadVid, bitRate);
                    return;
                }

            } else {
                // Video type 4 is checked for an existing playlist download and for an existing
                // video file, and then uses the play source URL.
                if (videoType == 4) {
                    requestVideoJson(context, videoIdOrDownloadVid, messages, paths);

                    int ret = PolyvVideoUtil.validateM3U8Video(videoIdOrDownloadVid, bitRate);
                    if (ret == 1) {
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                        callProgressListenerSuccess();
                        return;
                    }
                    File mp4 = PolyvVideoUtil.validateVideo(videoIdOrDownloadVid, bitRate);
                    if (mp4 != null) {
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                        callProgressListenerSuccess();
                        return;
                    }
                    long limit = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                    if (limit > 0 && downloadDir.getUsableSpace() < limit) {
                        String message = "内存不足，请清除内存后再试";
                        Log.e(TAG, message);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                        return;
                    }
                    downloadUrl = videoVO.getPlaySourceUrl();
                } else {
                    // Seed or fullmp4 videos go through HLS or a packaged archive; any other video
                    // is fetched as an MP4.
                    if (videoVO.getSeed() == 1 || videoVO.getFullmp4() == 1) {
                        // A result of 1 from the playlist check means this bitrate is already
                        // complete on disk.
                        int ret = PolyvVideoUtil.validateM3U8Video(videoIdOrDownloadVid, bitRate);
                        if (ret == 1) {
                            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                            callProgressListenerSuccess();
                            return;
                        }

                        // When there are fewer package URLs than the bitrate, none exists for it
                        // and the HLS playlist is used. Example: 2 package URLs with bitrate 3
                        // leads to HLS.
                        if (videoVO.getPackageUrl().size() < bitRate) {
                            requestVideoJson(context, videoIdOrDownloadVid, messages, paths);

                            // 检查剩余内存大小
                            long limit = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                            if (limit > 0 && downloadDir.getUsableSpace() < limit) {
                                String message = "内存不足，请清除内存后再试";
                                Log.e(TAG, message);
                                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                                return;
                            }
                            try {
                                // The 1.5x branch needs a non-empty 1.5x URL at this index. The 1x
                                // branch takes the plain HLS URL, and an index out of range lands
                                // in the catch below as a runtime failure.
                                switch (hlsSpeedType) {
                                    case SPEED_1_5X:
                                        PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitRate, PolyvBitRate.liuChang);
                                        int hls15XSize = videoVO.getHls15X().size();
                                        // A list shorter than the bitrate means 1.5x output was
                                        // not produced at that quality. Example: 2 entries with
                                        // bitrate 3 fails here.
                                        if (hls15XSize == 0 || hls15XSize < bitRate) {
                                            String message = String.format("视频不支持1.5倍%s下载", polyvBitRate.getName());
                                            Log.e(TAG, message);
                                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_ERROR, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                                            return;
                                        } else {
                                            String seeds15X = videoVO.getHls15X().get(selectM3U8Url);
                                            // An empty entry fails with a different reason from a
                                            // missing one: the 1.5x encoding for this quality is
                                            // not finished yet.
                                            if (TextUtils.isEmpty(seeds15X)) {
                                                String message = String.format(Locale.getDefault(), "1.5倍%s码率视频正在编码中，请稍后再试", polyvBitRate.getName());
                                                Log.e(TAG, message);
                                                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.HLS_15X_URL_ERROR, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                                                return;
                                            }

                                            downloadUrl = videoVO.getHls15X().get(selectM3U8Url);
                                        }
                                        break;
                                    case SPEED_1X:
                                        downloadUrl = videoVO.getHls().get(selectM3U8Url);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, videoIdOrDownloadVid, bitRate);
                                return;
                            }
                        } else {
                            // 检查剩余内存大小
                            long limit = videoVO.getFileSizeMatchVideoType(bitRate, strategyType) * 2;
                            if (limit > 0 && downloadDir.getUsableSpace() < limit) {
                                String message = "内存不足，请清除内存后再试";
                                Log.e(TAG, message);
                                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                                return;
                            }

                            try {
                                // The result is discarded. Its only effect is that a missing HLS
                                // entry at this index throws and is reported before the package
                                // URL is used.
                                videoVO.getHls().get(selectM3U8Url);
                                downloadUrl = videoVO.getPackageUrl().get(selectM3U8Url);
                            } catch (Exception e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, videoIdOrDownloadVid, bitRate);
                                return;
                            }
                        }
                    } else {
                        // mp4
                        requestVideoJson(context, videoIdOrDownloadVid, messages, paths);

                        // 检测本地是否已有视频
                        File mp4 = PolyvVideoUtil.validateMP4Video(videoIdOrDownloadVid, bitRate);
                        if (mp4 != null) {
                            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), 100, 100);
                            callProgressListenerSuccess();
                            return;
                        }

                        // 检查剩余内存大小
                        long limit = videoVO.getFileSizeMatchVideoType(bitRate, strategyType);
                        if (limit > 0 && downloadDir.getUsableSpace() < limit) {
                            String message = "内存不足，请清除内存后再试";
                            Log.e(TAG, message);
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DIR_SPACE_LACK, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                            return;
                        }

                        try {
                            // An MP4 list without this bitrate throws and is reported as a runtime
                            // failure.
                            downloadUrl = videoVO.getMp4().get(selectM3U8Url);
                        } catch (Exception e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.RUNTIME_EXCEPTION, e), pid, videoIdOrDownloadVid, bitRate);
                            return;
                        }
                    }
                }
            }

            // Catches a branch that left the URL unset, such as the speed switch's default, and a
            // list entry that was empty.
            if (TextUtils.isEmpty(downloadUrl)) {
                String message = "视频地址为空";
                Log.e(TAG, message);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.URL_IS_EMPTY, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate);
                return;
            }

            // Built after the URL is known, because totalSize adds one step for each of these
            // entries.
            extraFileUrls = new ArrayList<>();
            String firstImgUrl = videoVO.getFirstImage();
            if (!TextUtils.isEmpty(firstImgUrl)) {
                extraFileUrls.add(firstImgUrl);
            }
            // Subtitle URLs are added in the map's iteration order. Their keys are not used.
            if (videoVO.getVideoSRT().size() > 0) {
                Set<Map.Entry<String, String>> entrySet = videoVO.getVideoSRT().entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    extraFileUrls.add(entry.getValue());
                }
            }

            // The URL's suffix picks the downloader: .zip archives, .m3u8 playlists, or a single
            // file for anything else.
            if (downloadUrl.endsWith(".zip")) {
                downloadZip(downloadUrl, downloadDir.getAbsolutePath());
            } else if (downloadUrl.endsWith(".m3u8")) {
                downloadM3u8(downloadUrl, downloadDir.getAbsolutePath());
            } else {
                String saveDir = downloadDir.getAbsolutePath();
                if (1 == strategyType) {
                    // Audio goes to its own MP3 folder under the download directory; other single
                    // files go directly into it.
                    saveDir =
                            PolyvVideoUtil.getMP3SaveDir(downloadDir.getAbsolutePath(), videoIdOrDownloadVid, bitRate).getAbsolutePath();
                }
                downloadFile(downloadUrl, saveDir);
            }
        }

        /**
         * Replaces videoVO and the JSON body only on result type 1. Any other result is silently
         * ignored and the earlier values are kept.
         */
        private void requestVideoJson(Context context, String videoIdOrDownloadVid, ArrayList<String> messages, ArrayList<String> paths) {
            PolyvNetVideoJSONRequestResult requestResult = PolyvNetVideoJSONRequest.requestVideoJSONFromSecure(context, videoIdOrDownloadVid, true,
                    messages, paths);
            if (requestResult.getResultType() == 1) {
                videoVO = requestResult.getVideoVO();
                videoJsonBody = requestResult.getBody();
            }
        }

        /**
         * Fetches the playlist, counts its segments as progress steps, writes the video JSON, and
         * starts a segment downloader whose completion saves questions, the rewritten playlist and
         * the extra resources.
         */
        private void downloadM3u8(String downloadUrl, final String saveDir) {

            ArrayList<String> erros = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            PolyvNetRequestResult requestResult = null;
            // The did is appended using the outer vid and the resolved outer bitrate, and the
            // helper turns the result into an ordered list of candidate URLs.
            List<PolyvNetUrlVO> requestUrls = PolyvNetHelper.createM3u8DownloadRequestUrls(
                    DownloadDidUtils.appendDid(PolyvDownloader.this.videoId, PolyvDownloader.this.bitRate, downloadUrl));
            // Tries the candidates in order and stops at the first success. The diagnostics are
            // cleared on each pass, so a failure reports only the last attempt.
            for (PolyvNetUrlVO urlVO : requestUrls) {
                erros.clear();
                paths.clear();
                requestResult = PolyvNetWorker.getUrl2String(context, urlVO, erros, paths);
                if (cancelled) {
                    return;
                }
                if (requestResult.getResultType() == 1) {
                    break;
                }
            }

            // 返回空
            if (requestResult == null) {
                // Reached only when the candidate list was empty, since every pass of the loop
                // assigns a result.
                String errorMessage = "m3u8没有数据 " + downloadUrl;
                Log.e(TAG, errorMessage);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                return;
            }

            // 请求不成功
            if (requestResult.getResultType() != 1) {
                String errorMessage = "m3u8没有数据 " + downloadUrl;
                Log.e(TAG, errorMessage);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                return;
            }

            final String body = requestResult.getBody();
            // Segment URLs parsed from the playlist body. The speed type and save directory are
            // passed to the parser as well.
            List<String> downloadTs = PolyvDownloadTools.parseM3u8Urls(body, videoIdOrDownloadVid, bitRate, hlsSpeedType, saveDir);
            if (cancelled) {
                return;
            }

            downloadedSize = 0;
            // Worked example: 10 segments and 2 extra URLs give 10 + 4 + 2 = 16 steps.
            totalSize = downloadTs.size();
            totalSize++;// saveVideoJson
            totalSize++;// checkInteractiveQuestions
            totalSize++;// saveM3u8File 下载密钥
            totalSize++;// saveM3u8File 写入m3u8文件
            totalSize += extraFileUrls.size();// extra URL

            // Example: a vid of the form prefix_suffix at bitrate 2 saves into <saveDir>/prefix_2.
            String saveSubDir = videoIdOrDownloadVid.substring(0, videoIdOrDownloadVid.indexOf("_"));
            String m3u8SaveDir = saveDir + File.separator + saveSubDir + "_" + bitRate;
            // The video JSON goes into the playlist folder and counts as the first step, before
            // any segment.
            if (!saveVideoJson(m3u8SaveDir)) {
                return;
            }
            fileDownloader = new PolyvM3u8Downloader(pid, videoIdOrDownloadVid, PolyvDownloader.this.bitRate, downloadTs);
            // The resume flag taken at task creation is applied before start().
            fileDownloader.setPaused(resumeDownload);
            fileDownloader.setListener(new IPolyvDownloaderZipListener() {
                @Override
                public void onDownloadComplete() {
                    // On completion the order is questions, then the rewritten playlist, then
                    // extra resources, then success. A false result ends the sequence without a
                    // success callback.
                    if (!checkInteractiveQuestions()) {
                        cleanup();
                        return;
                    }
                    if (!saveM3u8File(body, saveDir)) {
                        cleanup();
                        return;
                    }

                    downloadExtraResources();
                    cleanup();
                    callProgressListenerSuccess();
                }

                @Override
                public void onDownloadProgress(long downloadedSize, long totalSize) {
                    // Here the downloader reports counts on the same scale as the steps, so they
                    // are stored without conversion, while totalSize keeps the task's own larger
                    // total.
                    DownloadTask.this.downloadedSize = downloadedSize;
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), DownloadTask.this.downloadedSize, DownloadTask.this.totalSize);
                    // The first progress callback starts the slide download; startPptDownload
                    // ignores later calls.
                    startPptDownload();
                }

                @Override
                public void onStateChange(int downloadBytesPerSecond) {
                    // Per-second byte counts feed the speed timer, which emits its own speed
                    // callbacks.
                    speedController.addBytes(downloadBytesPerSecond);
                }

                @Override
                public void onDownloadError(@NonNull String errorMessage, @NonNull PolyvDownloaderErrorReason errorType, @Nullable ArrayList<String> erros, @Nullable ArrayList<String> paths) {
                    cleanup();
                    callProgressListenerFail(errorMessage, errorType, pid, videoIdOrDownloadVid, bitRate, erros, paths);
                }

                // Stops the speed timer and destroys this downloader. It runs before any failure
                // or success callback.
                private void cleanup() {
                    speedController.stop();
                    if (fileDownloader != null) {
                        fileDownloader.destroy();
                        fileDownloader = null;
                    }
                }
            });

            // The timer starts before the downloader, so the first bytes are counted.
            speedController.start();
            fileDownloader.start();
        }

        /**
         * Downloads one file and maps its byte progress onto 100 percent points, plus the JSON,
         * questions and extra-resource steps. There is no playlist step here.
         */
        private void downloadFile(String downloadUrl, String saveDir) {
            downloadedSize = 0;
            // Example: with 2 extra URLs the total is 100 + 2 + 2 = 104.
            totalSize = 100;
            totalSize++;// saveVideoJson
            totalSize++;// checkInteractiveQuestions
            totalSize += extraFileUrls.size();// extra URL

            // For audio, saveDir is the MP3 folder, so the JSON sits next to the audio file.
            if (!saveVideoJson(saveDir)) {
                return;
            }

            // The name is the last path segment with dots turned into underscores. Example:
            // .../v_2.mp4 is saved as v_2_mp4.
            int start = downloadUrl.lastIndexOf("/") + 1;
            int end = downloadUrl.length();
            String saveName = downloadUrl.substring(start, end).replace(".", "_");
            if (1 == strategyType) {
                // Audio uses the vid up to its last underscore plus "_mp3", whatever the URL's
                // file name is.
                String saveSubDir = videoIdOrDownloadVid.substring(0, videoIdOrDownloadVid.lastIndexOf("_"));
                saveName = saveSubDir + "_mp3";
            }

            PolyvDownloadFileInfo downloadFileInfo = new PolyvDownloadFileInfo(downloadUrl, saveDir, saveName);
            segmentDownloader = new PolyvFileDownloader(pid, videoIdOrDownloadVid, PolyvDownloader.this.bitRate, downloadFileInfo);

            segmentDownloader.setListener(new IPolyvDownloaderZipListener() {
                @Override
                public void onDownloadComplete() {
                    if (!checkInteractiveQuestions()) {
                        cleanup();
                        return;
                    }

                    downloadExtraResources();
                    cleanup();
                    callProgressListenerSuccess();
                }

                @Override
                public void onDownloadProgress(long downloadedSize, long totalSize) {
                    // Converts bytes into percent points. Example: 512 of 2048 bytes stores 25.
                    // This overwrites the step that saveVideoJson had already added.
                    DownloadTask.this.downloadedSize = downloadedSize * 100 / totalSize;
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), DownloadTask.this.downloadedSize, DownloadTask.this.totalSize);
                    startPptDownload();
                }

                @Override
                public void onStateChange(int downloadBytesPerSecond) {
                    speedController.addBytes(downloadBytesPerSecond);
                }

                @Override
                public void onDownloadError(@NonNull String errorMessage, @NonNull PolyvDownloaderErrorReason errorType, @Nullable ArrayList<String> erros, @Nullable ArrayList<String> paths) {
                    cleanup();
                    callProgressListenerFail(errorMessage, errorType, pid, videoIdOrDownloadVid, bitRate, erros, paths);
                }

                private void cleanup() {
                    speedController.stop();
                    if (segmentDownloader != null) {
                        segmentDownloader.destroy();
                        segmentDownloader = null;
                    }
                }
            });

            speedController.start();
            segmentDownloader.start();
        }

        /**
         * Fetches the HLS playlist for the bitrate to learn the archive's URLs, writes the video
         * JSON, then downloads the zip. Completion saves questions, the rewritten playlist and the
         * extras, and then removes the archive.
         */
        private void downloadZip(String downloadUrl, final String saveDir) {

            ArrayList<String> erros = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            // The playlist comes from the HLS list at the same index as the package URL, with the
            // did appended as for m3u8 downloads.
            String m3u8downloadUrl = videoVO.getHls().get(bitRate - 1);
            List<PolyvNetUrlVO> requestUrls = PolyvNetHelper.createM3u8DownloadRequestUrls(
                    DownloadDidUtils.appendDid(PolyvDownloader.this.videoId, PolyvDownloader.this.bitRate, m3u8downloadUrl));
            PolyvNetRequestResult requestResult = null;
            for (PolyvNetUrlVO urlVO : requestUrls) {
                erros.clear();
                paths.clear();
                requestResult = PolyvNetWorker.getUrl2String(context, urlVO, erros, paths);
                if (cancelled) {
                    return;
                }
                if (requestResult.getResultType() == 1) {
                    break;
                }
            }

            // 返回空
            if (requestResult == null) {
                String errorMessage = "m3u8没有数据 " + downloadUrl;
                Log.e(TAG, errorMessage);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                return;
            }

            // 请求不成功
            if (requestResult.getResultType() != 1) {
                String errorMessage = "m3u8没有数据 " + downloadUrl;
                Log.e(TAG, errorMessage);
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.M3U8_NOT_DATA, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                return;
            }

            final String body = requestResult.getBody();
            if (cancelled) {
                return;
            }
            downloadedSize = 0;
            // The same steps as the m3u8 path, except that the media counts as 100 percent points.
            // Example: 1 extra URL gives 105.
            totalSize = 100;
            totalSize++;// saveVideoJson
            totalSize++;// checkInteractiveQuestions
            totalSize++;// saveM3u8File 下载密钥
            totalSize++;// saveM3u8File 写入m3u8文件
            totalSize += extraFileUrls.size();// extra URL

            String saveSubDir = this.videoIdOrDownloadVid.substring(0, this.videoIdOrDownloadVid.indexOf("_"));
            final String m3u8SaveDir = saveDir + File.separator + saveSubDir + "_" + bitRate;
            if (!saveVideoJson(m3u8SaveDir)) {
                return;
            }

            int start = downloadUrl.lastIndexOf("/") + 1;
            int end = downloadUrl.length();
            // The archive keeps its URL file name unchanged, unlike downloadFile, which turns the
            // dots into underscores.
            final String saveName = downloadUrl.substring(start, end);

            // Zip URLs come from the playlist body, and the helper supplies the request URLs for
            // the archive itself.
            List<String> downloadZipUrls = PolyvDownloadTools.parseZipUrls(body);
            PolyvZipMultimedia zipVideo = new PolyvZipMultimedia(this.pid, this.videoIdOrDownloadVid, PolyvDownloader.this.bitRate, downloadZipUrls,
                    PolyvNetHelper.createZipRequestUrls(downloadUrl), m3u8SaveDir, saveName);
            zipDownloader = new PolyvZipDownloader(zipVideo);
            zipDownloader.setListener(new IPolyvDownloaderZipListener() {
                @Override
                public void onDownloadComplete() {
                    if (!checkInteractiveQuestions()) {
                        cleanup();
                        return;
                    }
                    if (!saveM3u8File(body, saveDir)) {
                        cleanup();
                        return;
                    }

                    downloadExtraResources();
                    List<String> erros = new ArrayList<>();
                    // The archive is deleted only after the playlist and extras are in place. A
                    // failed delete turns the whole download into a failure.
                    File zip = new File(m3u8SaveDir, saveName);
                    if (zip.exists() && !zip.delete()) {
                        String errorMessage = "zip文件删除失败:" + zip.getAbsolutePath();
                        Log.e(TAG, errorMessage);
                        erros.add(errorMessage);

                        List<String> paths = new ArrayList<>();
                        paths.add(zip.getAbsolutePath());
                        cleanup();
                        callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.DELETE_ZIP_FILE_ERROR, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                        return;
                    }

                    cleanup();
                    callProgressListenerSuccess();
                }

                @Override
                public void onDownloadProgress(long downloadedSize, long totalSize) {
                    // The same percent conversion as downloadFile. Example: 3 of 4 bytes stores
                    // 75.
                    DownloadTask.this.downloadedSize = downloadedSize * 100 / totalSize;
                    callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), DownloadTask.this.downloadedSize, DownloadTask.this.totalSize);
                    startPptDownload();
                }

                @Override
                public void onStateChange(int downloadBytesPerSecond) {
                    speedController.addBytes(downloadBytesPerSecond);
                }

                @Override
                public void onDownloadError(@NonNull String errorMessage, @NonNull PolyvDownloaderErrorReason errorType, @Nullable ArrayList<String> erros, @Nullable ArrayList<String> paths) {
                    cleanup();
                    callProgressListenerFail(errorMessage, errorType, pid, DownloadTask.this.videoIdOrDownloadVid, bitRate, erros, paths);
                }

                private void cleanup() {
                    speedController.stop();
                    if (zipDownloader != null) {
                        zipDownloader.destroy();
                        zipDownloader = null;
                    }
                }
            });

            speedController.start();
            zipDownloader.start();
        }

        /**
         * Downloads the decryption key when the playlist uses one, rewrites the playlist to point
         * at local files, and writes it under <saveDir>/<prefix>_<bitrate>. Each finished phase
         * adds one progress step, and a cancelled task returns false with no callback.
         */
        private boolean saveM3u8File(String body, String saveDir) {
            if (cancelled) {
                return false;
            }

            int videoIdAppendIndex = videoIdOrDownloadVid.indexOf("_");
            String saveSubDir = videoIdOrDownloadVid.substring(0, videoIdAppendIndex);
            PolyvSDKClient sdkClient = PolyvSDKClient.getInstance();
            String m3u8SaveDir = saveDir + File.separator + saveSubDir + "_" + bitRate;

            // EXT-X-KEY marks an encrypted playlist. The key is fetched into the same folder, and
            // the SDK method is chosen by the speed type.
            if (body.contains("EXT-X-KEY")) {
                int keyResult = -1;
                switch (hlsSpeedType) {
                    case SPEED_1X:
                        keyResult = sdkClient.downloadKeyToPath(m3u8SaveDir, saveSubDir, bitRate);
                        break;
                    case SPEED_1_5X:
                        keyResult = sdkClient.download15xKeyToPath(m3u8SaveDir, saveSubDir, bitRate);
                        break;
                    default:
                        break;
                }
                // Any non-zero result means the key was not saved. Only a log entry is written
                // here before returning false.
                if (keyResult != 0) {
                    PolyvCommonLog.e(TAG, "downloadM3U8Key error=" + keyResult);
                    return false;
                }
            }
            downloadedSize++;
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);
            if (cancelled) {
                return false;
            }

            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                // For 1.5x, every .ts occurrence gets the speed name as a query, ahead of the
                // rewriting below.
                body = body.replace(".ts", ".ts?speed=" + hlsSpeedType.getName());
            }
            String regex = "https?://.*\\.ts";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(body);
            if (matcher.find()) {
                String group = matcher.group();
                body = body.replace(group.substring(0, group.lastIndexOf("/") + 1), "");
                body = body.replace(".ts", "_ts");
            }
            // The first key URL is reduced to its file name, so the playlist refers to the key
            // saved beside it.
            regex = "https?://.*\\.key";
            pattern = Pattern.compile(regex);
            matcher = pattern.matcher(body);
            if (matcher.find()) {
                String group = matcher.group();
                body = body.replace(group, group.substring(group.lastIndexOf("/") + 1));
            }

            // Example: prefix at bitrate 2 gives prefix_2.m3u8, and the 1.5x variant puts the
            // speed name and an underscore in front.
            StringBuilder m3u8Name = new StringBuilder();
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                m3u8Name.append(hlsSpeedType.getName()).append("_");
            }
            m3u8Name.append(saveSubDir).append("_").append(bitRate).append(".m3u8");

            // This is the same folder that the key was saved into above.
            File path = new File(saveDir + File.separator + saveSubDir + "_" + bitRate);
            if (!PolyvDownloadDirUtil.mkdirs(path)) {
                boolean mkdirsResult = false;
                try {
                    mkdirsResult = path.mkdirs();
                } catch (Exception e) {
                    String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, errorMessage);

                    List<String> erros = new ArrayList<String>();
                    erros.add(errorMessage);

                    List<String> paths = new ArrayList<>();
                    paths.add(path.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, e), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }

                if (!mkdirsResult) {
                    String message = "不能创建保存目录" + path.getAbsolutePath();
                    Log.e(TAG, message);

                    List<String> erros = new ArrayList<String>();
                    erros.add(message);

                    List<String> paths = new ArrayList<>();
                    paths.add(path.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }
            }

            File m3u8 = new File(path, m3u8Name.toString());
            // A missing file is created first so that a creation failure gets its own error type.
            // FileOutputStream truncates an existing file anyway.
            if (!m3u8.exists()) {
                boolean createResult = false;
                try {
                    createResult = m3u8.createNewFile();
                } catch (Exception e) {
                    String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, errorMessage);

                    List<String> erros = new ArrayList<String>();
                    erros.add(errorMessage);

                    List<String> paths = new ArrayList<>();
                    paths.add(m3u8.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_M3U8_FILE_ERROR, e), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }

                if (!createResult) {
                    String message = "创建m3u8文件失败:" + m3u8.getAbsolutePath();
                    Log.e(TAG, message);

                    List<String> erros = new ArrayList<String>();
                    erros.add(message);

                    List<String> paths = new ArrayList<>();
                    paths.add(m3u8.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_M3U8_FILE_ERROR, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(m3u8);
                // getBytes() uses the platform default charset.
                fos.write(body.getBytes());
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_M3U8_FILE_ERROR, e), pid, videoIdOrDownloadVid, bitRate);
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }

            if (cancelled) {
                return false;
            }
            // The second step of this method: the playlist file is written.
            downloadedSize++;
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);

            return true;
        }

        /**
         * Creates the folder if needed and writes the raw video JSON as <prefix>_<bitrate>.json,
         * with the speed name and an underscore in front for 1.5x. It adds one progress step, or
         * returns false after reporting the failure.
         */
        private boolean saveVideoJson(String saveDir) {
            File path = new File(saveDir);
            if (!PolyvDownloadDirUtil.mkdirs(path)) {
                boolean mkdirsResult = false;
                try {
                    mkdirsResult = path.mkdirs();
                } catch (Exception e) {
                    String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, errorMessage);

                    List<String> erros = new ArrayList<String>();
                    erros.add(errorMessage);

                    List<String> paths = new ArrayList<>();
                    paths.add(path.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, e), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }

                if (!mkdirsResult) {
                    String message = "不能创建保存目录" + path.getAbsolutePath();
                    Log.e(TAG, message);

                    List<String> erros = new ArrayList<String>();
                    erros.add(message);

                    List<String> paths = new ArrayList<>();
                    paths.add(path.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.NOT_CREATE_DIR, new Throwable(message)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }
            }

            StringBuilder jsonSaveName = new StringBuilder();
            if (hlsSpeedType == Video.HlsSpeedType.SPEED_1_5X) {
                jsonSaveName.append(hlsSpeedType.getName()).append("_");
            }
            int videoIdAppendIndex = videoIdOrDownloadVid.indexOf("_");
            String saveSubDir = videoIdOrDownloadVid.substring(0, videoIdAppendIndex);
            // Example: prefix at bitrate 3 gives prefix_3.json.
            jsonSaveName.append(saveSubDir).append("_").append(bitRate).append(".json");

            File video = new File(path, jsonSaveName.toString());
            if (!video.exists()) {
                boolean createResult = false;
                try {
                    createResult = video.createNewFile();
                } catch (Exception e) {
                    String errorMessage = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, errorMessage);

                    List<String> erros = new ArrayList<String>();
                    erros.add(errorMessage);

                    List<String> paths = new ArrayList<>();
                    paths.add(video.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_JSON_ERROR, e), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }

                if (!createResult) {
                    String errorMessage = "创建videojson文件失败:" + video.getAbsolutePath();
                    Log.e(TAG, errorMessage);

                    List<String> erros = new ArrayList<String>();
                    erros.add(errorMessage);
                    List<String> paths = new ArrayList<>();
                    paths.add(video.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.CREATE_VIDEO_JSON_ERROR, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                    return false;
                }
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(video);
                // Whatever the last successful JSON request returned is written, including a body
                // refreshed by requestVideoJson.
                fos.write(videoJsonBody.getBytes());
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.WRITE_VIDEO_JSON_ERROR, e), pid, videoIdOrDownloadVid, bitRate);
                return false;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }

            if (cancelled) {
                return false;
            }
            // A cancelled task skips this step and returns false, so the caller starts no
            // downloader.
            downloadedSize++;
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);

            return true;
        }

        /**
         * Non-interactive videos only add a step. Interactive ones fetch questions with up to
         * three attempts and store them in the question database, replacing any earlier ones.
         */
        private boolean checkInteractiveQuestions() {
            if (cancelled) {
                return false;
            }

            if (!videoVO.isInteractiveVideo()) {
                downloadedSize++;
                callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);
                return true;
            }

            // The counter allows three attempts. Example: two failures followed by a success ends
            // the loop on the third pass.
            int retry = 3;
            PolyvNetQuestionRequestResult requestResult = null;
            ArrayList<String> erros = new ArrayList<>();
            ArrayList<String> paths = new ArrayList<>();
            for (; ; ) {
                if (retry <= 0) {
                    break;
                }
                retry--;
                erros.clear();
                paths.clear();

                // The question request uses the outer vid, which is the same value as this task's
                // vid because start() passes it in.
                requestResult = PolyvNetQuestionRequest.getQuestion(context, PolyvDownloader.this.videoId, erros, paths);
                if (cancelled) {
                    return false;
                }

                if (requestResult.getResultType() == 1) {
                    break;
                }
            }

            // The loop always runs at least once, so the result is set. A result other than 1
            // after the last attempt fails the download with that attempt's diagnostics.
            if (requestResult.getResultType() != 1) {
                String errorMessage = "问答数据获取失败";
                Log.e(TAG, errorMessage);

                callProgressListenerFail(new PolyvDownloaderErrorReason(PolyvDownloaderErrorReason.ErrorType.QUESTION_NOT_DATA, new Throwable(errorMessage)), pid, videoIdOrDownloadVid, bitRate, erros, paths);
                return false;
            }

            List<PolyvQuestionVO> questions = new ArrayList<>();
            if (!requestResult.getQuestionList().isEmpty()) {
                for (PolyvQuestionVO vo : requestResult.getQuestionList()) {
                    // Only questions of type 0 are stored; the others are dropped.
                    if (vo.getType() == 0)
                        questions.add(vo);
                }
            }
            QuestionDatabaseService questionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
            // The old questions for this vid are deleted first, so the table holds exactly the new
            // list, which may be empty.
            questionDBService.deleteQuestionByVid(videoIdOrDownloadVid);
            questionDBService.insertQuestionList(questions);

            downloadedSize++;
            callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);
            return true;
        }

        /**
         * Fetches each first-image and subtitle URL into the vid's extra-resource folder. Every
         * URL adds one progress step whether it was skipped, downloaded, refused by the server or
         * failed, so the total always adds up.
         */
        private void downloadExtraResources() {
            if (cancelled) {
                return;
            }

            if (extraFileUrls.size() > 0) {
                File extraResDir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoIdOrDownloadVid);

                InputStream is = null;
                ReadableByteChannel rbc = null;
                FileOutputStream fos = null;
                FileChannel outputChannel = null;

                for (String url : extraFileUrls) {
                    // The name keeps its leading slash, and File(parent, "/name") still resolves
                    // inside the parent folder.
                    String saveName = url.substring(url.lastIndexOf("/"));
                    File extraFile = new File(extraResDir, saveName);
                    // A file that already exists is not downloaded again; it only counts as a
                    // step.
                    if (extraFile.exists()) {
                        downloadedSize++;
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);
                        continue;
                    }

                    // Data is written to a temporary name without the extension and renamed at the
                    // end, so an interrupted download never shows up as a finished file. A
                    // leftover temporary file is deleted first.
                    int extPointIndex = saveName.lastIndexOf(".");
                    String saveNameWithoutExt = saveName.substring(0, extPointIndex);
                    File extraFileWithoutExt = new File(extraResDir, saveNameWithoutExt);
                    if (extraFileWithoutExt.exists()) {
                        boolean deleteResult = extraFileWithoutExt.delete();
                        Log.d(TAG, extraFileWithoutExt.getAbsolutePath() + " exists, delete " + deleteResult);
                    }
                    int statusCode = HttpURLConnection.HTTP_OK;
                    try {
                        URL getUrl = new URL(url);
                        HttpURLConnection conn;
                        // For https, SSLContext.init with null managers uses the platform's
                        // default key and trust managers.
                        if ("https".equals(getUrl.getProtocol())) {
                            HttpsURLConnection https = (HttpsURLConnection) getUrl.openConnection();
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, null, new SecureRandom());
                            https.setSSLSocketFactory(sc.getSocketFactory());
                            conn = https;
                        } else {
                            conn = (HttpURLConnection) getUrl.openConnection();
                        }
                        // Eight-second connect and read timeouts, so a stalled server costs at
                        // most that long per phase before the exception path counts the step.
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(8000);
                        conn.setRequestMethod("GET");
                        conn.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
                        statusCode = conn.getResponseCode();
                        if (cancelled) {
                            return;
                        }
                        // Only 200 and 206 are saved. Other status codes still count as a step
                        // without creating a file.
                        if (statusCode == HttpURLConnection.HTTP_OK || statusCode == HttpURLConnection.HTTP_PARTIAL) {
                            is = conn.getInputStream();
                            rbc = Channels.newChannel(is);
                            fos = new FileOutputStream(extraFileWithoutExt);
                            outputChannel = fos.getChannel();

                            // Copies through a 2 KB buffer, checking for cancellation before each
                            // read. Every chunk also feeds the speed timer.
                            ByteBuffer buffer = ByteBuffer.allocate(2048);
                            int read = 0;
                            for (; ; ) {
                                if (cancelled) {
                                    buffer.clear();
                                    return;
                                }
                                read = rbc.read(buffer);
                                if (read == -1) {
                                    break;
                                }
                                speedController.addBytes(read);
                                buffer.flip();
                                outputChannel.write(buffer);
                                buffer.clear();
                            }
                            buffer.clear();
                            // The rename result is only logged, and the step counts either way.
                            boolean renameResult = extraFileWithoutExt.renameTo(extraFile);
                            Log.d(TAG, extraFileWithoutExt.getAbsolutePath() + " renameTo " + extraFile.getAbsolutePath() + " " + renameResult);
                        }
                        downloadedSize++;
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);
                    } catch (Exception e) {
                        // Failures are logged and counted as done, so a bad extra URL never fails
                        // the media download.
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        downloadedSize++;
                        callProgressListenerDownload(videoVO.getFileSizeMatchVideoType(bitRate, strategyType), downloadedSize, totalSize);
                    } finally {
                        // Each stream is closed separately, so a failing close does not stop the
                        // others from closing.
                        if (outputChannel != null) {
                            try {
                                outputChannel.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }

                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }

                        if (rbc != null) {
                            try {
                                rbc.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }

                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                    }
                }
            }
        }

        /**
         * Runs at most once per task. It wraps the slide download in a FutureTask on pptExecutor,
         * so release() can cancel it while it is still queued.
         */
        private void startPptDownload() {
            if (pptNotStarted) {
                pptNotStarted = false;
                cancelPptDownload();
                pptTask = new FutureTask<>(new Runnable() {
                    @Override
                    public void run() {
                        // The slide listener forwards progress, success and failure to the base
                        // class's PPT callbacks.
                        pptDownloader.setListener(new IPolyvDownloaderPptListener() {
                            @Override
                            public void onProgress(int current, int total) {
                                callPptListenerProgress(current, total);
                            }

                            @Override
                            public void onSuccess() {
                                callPptListenerSuccess();
                            }

                            @Override
                            public void onFailure(int errorReason) {
                                callPptListenerFailure(errorReason);
                            }
                        });
                        pptDownloader.start();
                    }
                }, true);
                pptExecutor.execute(pptTask);
            }
        }

        /**
         * cancel(false) does not interrupt a running slide download. release() calls
         * pptDownloader.cancel() first for that.
         */
        private void cancelPptDownload() {
            if (pptTask == null) {
                return;
            }
            pptTask.cancel(false);
            pptTask = null;
        }

        private void deleteVideo2(String vid) {
            // Removes only the database record; files on disk are left in place.
            PolyvSDKClient.getInstance().getVideoDBService().deleteVideo(vid);
        }

    }

}
