/*
 * Downloads the video, the audio track or the PPT files of one vid at one bitrate into the
 * client's download directory, and reports progress, speed and failures through the listener
 * events it inherits. Calls to start, stop and delete are queued on a start/stop/delete executor;
 * start's task checks the environment and hands a DownloaderVideoRunnable to a private
 * single-thread download executor, and PPT work runs on a third executor. The runnable fetches the
 * video JSON, settles the bitrate and the URL, then takes a ZIP, M3U8/TS or single-file path
 * chosen by the URL suffix. Each path writes the JSON first, then questions, the playlist key and
 * the extra resources, and a volatile isStop flag lets stop end it between blocking steps.
 */
package com.easefun.polyvsdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.easefun.polyv.mediasdk.jni.PLVPlayerNative;
import com.easefun.polyvsdk.PolyvDownloaderErrorReason.ErrorType;
import com.easefun.polyvsdk.database.question.QuestionDatabaseService;
import com.easefun.polyvsdk.database.video.VideoDatabaseService;
import com.easefun.polyvsdk.download.PolyvDownloaderListenerEvent;
import com.easefun.polyvsdk.download.PolyvDownloaderSpeed;
import com.easefun.polyvsdk.download.PolyvDownloaderStrategyType;
import com.easefun.polyvsdk.download.PolyvMultimedia;
import com.easefun.polyvsdk.download.PolyvTSDownloader;
import com.easefun.polyvsdk.download.PolyvVideoDownloader;
import com.easefun.polyvsdk.download.listener.IPLVDownloaderTokenRequestListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderSpeedListener;
import com.easefun.polyvsdk.download.listener.IPolyvDownloaderUnzipListener;
import com.easefun.polyvsdk.download.listener.sdk.IPolyvDownloaderSDKListener2;
import com.easefun.polyvsdk.download.listener.sdk.PLVDownloaderSDKTokenRequestListener;
import com.easefun.polyvsdk.download.ppt.IPolyvDownloaderPptListener;
import com.easefun.polyvsdk.download.ppt.PolyvPptDownloader;
import com.easefun.polyvsdk.download.util.PolyvDownloaderParamUtils;
import com.easefun.polyvsdk.download.util.PolyvDownloaderSDKUtils;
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
import com.easefun.polyvsdk.qos.PolyvQOSAnalytics;
import com.easefun.polyvsdk.util.PLVStringUtils;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.util.PolyvUtils;
import com.easefun.polyvsdk.video.PolyvVideoUtil;
import com.easefun.polyvsdk.vo.PolyvQuestionVO;
import com.easefun.polyvsdk.vo.PolyvSRTItemVO;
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
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import kotlin.text.StringsKt;

import okio.Okio;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于下载视频文件
 */
public class PolyvDownloader extends PolyvDownloaderListenerEvent implements IPolyvDownloader {
    //<editor-fold defaultstate="collapsed" desc="">

    public static final int FILE_VIDEO = 0;
    /**
     * FILE_VIDEO, FILE_AUDIO and FILE_PPT are what the deprecated constructors take as file type;
     * the value is passed on unchanged as the strategy type, and run and delete treat 1 as audio
     * and 2 as PPT.
     */
    public static final int FILE_AUDIO = 1;
    public static final int FILE_PPT = 2;

    /**
     * The annotation lists no allowed values, so it only documents which of the constants above a
     * file-type argument is meant to take; it does not restrict the int at compile time.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface FileType {
    }

    /**
     * Chooses the branch in run and in delete: 2 downloads or removes only PPT files, 1 works on
     * the audio track, and run treats any other value as a video download.
     */
    @PolyvDownloaderStrategyType.StrategyType
    private final int strategyType;
    private final String videoId;
    /**
     * Fetched once per downloader from getPid and passed with every progress, failure and
     * delete-error report, so all reports of one downloader instance share the same play id.
     */
    private final String playId;
    /**
     * Starts as the automatic value unless a constructor sets it. run overwrites it with the
     * resolved bitrate, so later success reports, delete() and the TS/ZIP request parameters use
     * the real value; for example a request for automatic on a video whose getDfNum is 3 leaves
     * this field at 3.
     */
    private int bitrate = PolyvBitRate.ziDong.getNum();
    /**
     * Holds the application context, or null when start was called without a context; with null,
     * start skips its network and storage-permission checks, and the runnable and PPT downloader
     * receive null.
     */
    private Context mContext;
    private final PolyvDownloaderSpeed downloaderSpeed;
    /**
     * Carries start, stop, destroy, delete and end-listener tasks. When the constructor gets null
     * it creates a single-thread executor, which keeps those tasks in submission order, so a stop
     * queued before a start always runs first.
     */
    private final ExecutorService startStopDeleteExecutorService;
    /**
     * Runs DownloaderVideoRunnable. Being single-threaded, a newly submitted runnable waits until
     * the previous run method returns. DestroyRunnable shuts it down, after which start reports a
     * runtime-exception failure instead of submitting.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * The runnable built by the last start, or null after a stop; StopRunnable stops it and clears
     * the reference, and isCallbackProgressWhereExists forwards new values to it while it is set.
     */
    private DownloaderVideoRunnable downloaderVideoRunnable = null;
    /**
     * config, key and iv are read only when the playlist key is downloaded: a non-null config
     * selects downloadKeyToPathWithConfig with all three values, while null uses the plain key
     * download.
     */
    private String config;
    private String key;
    private String iv;
    /**
     * Whether progress that was already on disk is reported again; copied into each new runnable
     * and forwarded to a running TS downloader.
     */
    private boolean isCallbackProgressWhereExists = true;
    /**
     * Read by run before the bitrate is clamped; see setAllowAdaptiveBitrate.
     */
    private boolean allowAdaptiveBitrate = true;
    /**
     * Supplies the token appended to ZIP and playlist requests and required for encrypted playlist
     * keys; it defaults to the SDK's listener singleton and can be replaced before start through
     * setDownloaderTokenRequestListener.
     */
    private IPLVDownloaderTokenRequestListener downloaderTokenRequestListener = PLVDownloaderSDKTokenRequestListener.INSTANCE;

    /**
     * Single-thread executor for the PPT start task, so PPT downloading proceeds beside the media
     * download rather than on the download thread; it is shut down together with the download
     * executor on destroy.
     */
    private final ExecutorService pptExecutorService = Executors.newSingleThreadExecutor();
    private static final String TAG = "PolyvDownloader";

    @Deprecated
    public PolyvDownloader(String videoId, int bitrate) {
        // Deprecated shortcut that downloads the video file type with no config and a private
        // start/stop/delete executor.
        this(videoId, bitrate, FILE_VIDEO);
    }

    @Deprecated
    public PolyvDownloader(String videoId, int bitrate, String config, String key, String iv) {
        // Deprecated shortcut for a video download that carries config, key and iv for the
        // playlist key.
        this(videoId, bitrate, FILE_VIDEO, config, key, iv);
    }

    /**
     * 创建下载任务
     *
     * @param fileType   : 文件类型
     *                   FILE_VIDEO:视频类型
     *                   FILE_AUDIO:音频类型
     *                   PolyvDownloader.FILE_PPT:ppt类型
     * @param videoId    : 视频ID
     * @param bitrate    : 码率
     * @param config     : 该视频所关联的一些token信息
     * @param key        : 用于解密的私钥
     * @param iv         : 解密时的偏移量
     */
    @Deprecated
    public PolyvDownloader(String videoId, int bitrate, @FileType int fileType, String config, String key, String iv) {
        // The file type is passed straight through as the strategy type, with a null executor so
        // the main constructor creates a single-thread one.
        this(fileType, videoId, bitrate, config, key, iv, null);
    }

    /**
     * @param fileType：文件类型
     *                       FILE_VIDEO:视频类型
     *                       FILE_AUDIO:音频类型
     *                       PolyvDownloader.FILE_PPT:ppt类型
     * @param videoId        视频ID
     * @param bitrate        码率
     */
    @Deprecated
    public PolyvDownloader(String videoId, int bitrate, @FileType int fileType) {
        // With no config, key or iv the playlist key is later fetched through the plain key
        // download.
        this(fileType, videoId, bitrate, null);
    }

    /**
     * @param strategyType          视频下载的分类，{@link PolyvDownloaderStrategyType}
     * @param videoId               视频ID
     * @param bitrate               码率
     * @param startStopDeleteService 负责start/stop/delete的线程池，传入null则创建线程数为1的线程池
     */
    public PolyvDownloader(@PolyvDownloaderStrategyType.StrategyType int strategyType, String videoId, int bitrate, @Nullable ExecutorService startStopDeleteService) {
        // Same as the full constructor without config, key and iv.
        this(strategyType, videoId, bitrate, null, null, null, startStopDeleteService);
    }

    /**
     * @param strategyType          视频下载的分类，{@link PolyvDownloaderStrategyType}
     * @param videoId               视频ID
     * @param bitrate               码率
     * @param config                加密信息
     * @param key                   私钥
     * @param iv                    偏移量
     * @param startStopDeleteService 负责start/stop/delete的线程池，传入null则创建线程数为1的线程池
     */
    public PolyvDownloader(@PolyvDownloaderStrategyType.StrategyType int strategyType, String videoId, int bitrate, String config, String key, String iv, @Nullable ExecutorService startStopDeleteService) {
        // Each instance gets its own play id and speed tracker; the executor fallback ensures
        // there is always a start/stop/delete executor even when the caller passes none.
        this.playId = PolyvSDKUtil.getPid();
        this.videoId = videoId;
        this.bitrate = bitrate;
        this.strategyType = strategyType;
        this.config = config;
        this.key = key;
        this.iv = iv;
        this.downloaderSpeed = new PolyvDownloaderSpeed();
        this.startStopDeleteExecutorService = startStopDeleteService == null ? Executors.newSingleThreadExecutor() : startStopDeleteService;
    }

    /**
     * Reports success with the field bitrate; every success path in run is reached only after run
     * has replaced the field with the resolved bitrate.
     */
    protected void callProgressListenerSuccess() {
        callProgressListenerSuccess(bitrate);
    }

    /**
     * End callbacks are posted to the start/stop/delete executor instead of running on the thread
     * that finished the download, so they line up behind any start, stop or delete task already
     * queued.
     */
    @Override
    protected final void callSDKEndListenerSuccess() {
        startStopDeleteExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                PolyvDownloader.super.callSDKEndListenerSuccess();
            }
        });
    }

    @Override
    protected final void callSDKEndListenerFail() {
        startStopDeleteExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                PolyvDownloader.super.callSDKEndListenerFail();
            }
        });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="start">

    /**
     * 下载的任务是否在执行
     *
     * @return : true:正在执行
     */
    @Override
    public boolean isDownloading() {
        // Returns the downloading flag kept by the listener base class; StopRunnable sets it back
        // to false.
        return getDownloading();
    }

    /**
     * 开始下载
     */
    @Override
    @Deprecated
    public void start() {
        // Starts with a null context, which skips the network check and the storage-permission
        // check in start(Context).
        start(null);
    }

    /**
     * 开始下载
     *
     * @param context 上下文
     */
    @Override
    public void start(Context context) {
        // Only the application context is kept, so the downloader does not hold on to the caller's
        // context object.
        if (context != null) {
            this.mContext = context.getApplicationContext();
        } else {
            this.mContext = null;
        }

        // A silent stop (no stop callback, no destroy) is queued before the start task; on a
        // single-thread executor it ends any earlier runnable before the new one is built.
        stop(false, false);
        startStopDeleteExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Without an external before-start listener the SDK's internal check decides; in
                // either case a false answer moves the task into the waiting state and nothing
                // else in this task runs.
                if (beforeStartListener2 == null) {
                    if (!callSDKBeforeStartListenerInternal()) {
                        callWaitingListenerEnterWaiting();
                        return;
                    }
                    callStartListener2();
                } else {
                    if (!callBeforeStartListenerExternal()) {
                        callWaitingListenerEnterWaiting();
                        return;
                    }
                    callStartListener2();
                }

                // The checks below run in a fixed order, and each failure reports one error type
                // with the play id, vid and bitrate and then returns; an empty vid, for instance,
                // reports VID_IS_NULL before the format check is ever reached.
                if (TextUtils.isEmpty(videoId)) {
                    String error = "vid is null";
                    Log.e(TAG, error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VID_IS_NULL, new Throwable(error)), playId, videoId, bitrate);
                    return;
                }
                if (!PolyvSDKUtil.validateVideoId(videoId)) {
                    String error = "vid error";
                    Log.e(TAG, error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VID_ERROR, new Throwable(error)), playId, videoId, bitrate);
                    return;
                }
                // In single-account mode the first 10 characters of the vid must equal the
                // configured user id; the multi-account check waits until run knows the video
                // type.
                if (!PolyvSDKClient.getInstance().mutilAccount) {
                    String userId = videoId.substring(0, 10);
                    if (!PolyvSDKClient.getInstance().getUserId().equals(userId)) {
                        String error = "没有权限，不能下载该视频";
                        Log.e(TAG, error);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_PERMISSION, new Throwable(error)), playId, videoId, bitrate);
                        return;
                    }
                }

                // The network check runs only when a context was given, because it needs one to
                // query connectivity.
                if (mContext != null && !PolyvSDKUtil.isOpenNetwork(mContext)) {
                    String error = "没有打开网络";
                    Log.e(TAG, error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NETWORK_DENIED, new Throwable(error)), playId, videoId, bitrate);
                    return;
                }
                // The download root must be configured on the client; null fails before any
                // directory is touched.
                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    String error = "下载文件目录未设置";
                    Log.e(TAG, error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable(error)), playId, videoId, bitrate);
                    return;
                }

                // Without write-external-storage permission, only a download directory whose
                // absolute path contains the app's own Android/data folder on external storage is
                // accepted, since that folder needs no permission; any other path fails and is
                // logged.
                if (mContext != null && ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    //如果没有权限
                    if (!downloadDir.getAbsolutePath().contains(new File(Environment.getExternalStorageDirectory(), "Android/data/" + mContext.getPackageName()).getAbsolutePath())) {
                        String error = "拒绝写入SD卡";
                        Log.e(TAG, error);
                        List<String> list = new ArrayList<>();
                        list.add(downloadDir.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.WRITE_EXTERNAL_STORAGE_DENIED, new Throwable(error)), playId, videoId, bitrate, null, list);
                        return;
                    }
                }

                // getExternalStorageState(File) exists from API 21 on. Mounted and unknown states
                // pass; every other listed state maps to its own error type, and an unlisted one
                // is reported as MEDIA_UNKNOWN together with the merged sub-directory path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String state = Environment.getExternalStorageState(downloadDir);
                    if (!state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_UNKNOWN)) {
                        ErrorType type;
                        switch (state) {
                            case Environment.MEDIA_REMOVED:
                                type = ErrorType.MEDIA_REMOVED;
                                break;
                            case Environment.MEDIA_UNMOUNTED:
                                type = ErrorType.MEDIA_UNMOUNTED;
                                break;
                            case Environment.MEDIA_CHECKING:
                                type = ErrorType.MEDIA_CHECKING;
                                break;
                            case Environment.MEDIA_NOFS:
                                type = ErrorType.MEDIA_NOFS;
                                break;
                            case Environment.MEDIA_MOUNTED_READ_ONLY:
                                type = ErrorType.MEDIA_MOUNTED_READ_ONLY;
                                break;
                            case Environment.MEDIA_SHARED:
                                // 移动电子设备与电脑已连接，并提供用以查看SDK存储卡内容的用户界面
                                type = ErrorType.MEDIA_SHARED;
                                break;
                            case Environment.MEDIA_BAD_REMOVAL:
                                type = ErrorType.MEDIA_BAD_REMOVAL;
                                break;
                            case Environment.MEDIA_UNMOUNTABLE:
                                type = ErrorType.MEDIA_UNMOUNTABLE;
                                break;
                            case Environment.MEDIA_EJECTING:
                                type = ErrorType.MEDIA_EJECTING;
                                break;
                            default:
                                type = ErrorType.MEDIA_UNKNOWN;
                                break;
                        }
                        String error = "SD卡状态错误" + state + "," + downloadDir.getAbsolutePath();
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(type, new Throwable(error)), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                }

                // The directory helper is tried first and File.mkdirs only as a fallback; an
                // exception or a false result from the fallback fails with NOT_CREATE_DIR.
                boolean value = PolyvDownloadDirUtil.mkdirs(downloadDir);
                if (!value) {
                    boolean isMkDownloadDirs;
                    try {
                        isMkDownloadDirs = downloadDir.mkdirs();
                    } catch (Exception e) {
                        String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(downloadDir.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_DIR, e), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                    if (!isMkDownloadDirs) {
                        String error = "不能创建下载目录" + downloadDir.getAbsolutePath();
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_DIR, new Throwable(error)), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                }

                // The per-video extra resource directory, where covers and subtitles are saved,
                // must be set and creatable, with the same two-step creation as the download root.
                File extraFile = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(videoId);
                if (extraFile == null) {
                    String error = "附加资源目录未设置";
                    Log.e(TAG, error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.EXTRA_DIR_IS_NUll, new Throwable(error)), playId, videoId, bitrate);
                    return;
                }

                value = PolyvDownloadDirUtil.mkdirs(extraFile);
                if (!value) {
                    boolean isMkExtraDirs;
                    try {
                        isMkExtraDirs = extraFile.mkdirs();
                    } catch (Exception e) {
                        String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(extraFile.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_EXTRA_DIR, e), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                    if (!isMkExtraDirs) {
                        String error = "不能创建附加资源目录" + extraFile.getAbsolutePath();
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(extraFile.getAbsolutePath());
                        logList.add(PolyvDownloadDirUtil.mergeSubDirPath(downloadDir).toString());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_EXTRA_DIR, new Throwable(error)), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                }

                // A .nomedia file in the download root tells the Android media scanner to skip the
                // folder; it is created only when missing, and failing to create it stops the
                // start.
                File nomediaFile = new File(downloadDir, ".nomedia");
                if (!nomediaFile.exists()) {
                    boolean isCreateNomediaFile;
                    try {
                        isCreateNomediaFile = nomediaFile.createNewFile();
                    } catch (IOException e) {
                        String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(nomediaFile.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_NOMEDIA_ERROR, e), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                    if (!isCreateNomediaFile) {
                        String error = "创建nomedia文件失败" + nomediaFile.getAbsolutePath();
                        Log.e(TAG, error);
                        ArrayList<String> exceptions = new ArrayList<>();
                        exceptions.add(error);
                        ArrayList<String> logList = new ArrayList<>();
                        logList.add(nomediaFile.getAbsolutePath());
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_NOMEDIA_ERROR, new Throwable(error)), playId, videoId, bitrate, exceptions, logList);
                        return;
                    }
                }
                // A destroyed downloader has a shut-down download executor, so the start reports a
                // runtime exception here instead of submitting work the executor would reject.
                if (executorService.isShutdown() || executorService.isTerminated()) {
                    String error = "下载线程阻塞：" + "isShutdown(" + executorService.isShutdown() + "), isTerminated(" + executorService.isTerminated() + ")";
                    Log.e(TAG, error);
                    ArrayList<String> exceptions = new ArrayList<>();
                    exceptions.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(nomediaFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.RUNTIME_EXCEPTION, new Throwable(error)), playId, videoId, bitrate, exceptions, logList);
                } else {
                    // A fresh runnable is built for every start with the current vid, bitrate,
                    // progress flag and strategy, and it keeps the context captured above, which
                    // may be null.
                    downloaderVideoRunnable = new DownloaderVideoRunnable(mContext, playId, videoId, bitrate, isCallbackProgressWhereExists, strategyType);
                    executorService.execute(downloaderVideoRunnable);
                }
            }
        });
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="stop">

    /**
     * 停止下载
     */
    @Override
    public void stop() {
        // An outside stop keeps the executors alive and fires the stop callback.
        stop(false);
    }


    @Override
    public void stop(boolean isDestroy) {
        stop(isDestroy, true);
    }

    /**
     * The stop task is always queued before the destroy task, so downloaders end before the
     * executors shut down and the listeners are cleared.
     */
    private void stop(boolean isDestroy, boolean callback) {
        startStopDeleteExecutorService.execute(new StopRunnable(callback));
        if (isDestroy) {
            startStopDeleteExecutorService.execute(new DestroyRunnable());
        }
    }

    /**
     * Runs on the start/stop/delete executor: halts speed reporting, stops the current runnable's
     * downloaders, clears the downloading flag and, unless it is the silent stop from start or
     * delete, notifies the stop listener.
     */
    private class StopRunnable implements Runnable {
        private boolean callback;

        StopRunnable(boolean callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            downloaderSpeed.stop();
            if (downloaderVideoRunnable != null) {
                downloaderVideoRunnable.stop();
                downloaderVideoRunnable = null;
            }
            setDownloading(false);
            if (callback) {
                callStopListener();
            }
        }
    }

    private class DestroyRunnable implements Runnable {
        @Override
        public void run() {
            // shutdown lets submitted tasks finish but refuses new ones, so this downloader cannot
            // start again; the start/stop/delete executor itself is left running, which lets a
            // later delete task still execute.
            executorService.shutdown();
            pptExecutorService.shutdown();
            clearListener();
        }
    }

    /**
     * 用于注册下载速度监听器
     *
     * @param l : 下载速度监听器
     */
    @Override
    public void setPolyvDownloadSpeedListener(IPolyvDownloaderSpeedListener l) {
        // The speed tracker owns the listener and calls it at the configured interval.
        downloaderSpeed.setSpeedListener(l);
    }

    @Override
    public void isCallbackProgressWhereExists(boolean isCallback) {
        // Stored for runnables created later and forwarded to the current one, which passes it on
        // only to a TS downloader that already exists.
        isCallbackProgressWhereExists = isCallback;
        if (downloaderVideoRunnable != null) {
            downloaderVideoRunnable.isCallbackProgressWhereExists(isCallback);
        }
    }

    /**
     * 下载进度回调是否要回调上次已经下载好了的进度，默认是true
     *
     * @return 是否回调已下载了的进度
     */
    @Override
    public boolean isCallbackProgressWhereExists() {
        return isCallbackProgressWhereExists;
    }

    /**
     * 设置速度回调的间隔时间（毫秒）
     *
     * @param millisecond
     */
    @Override
    public void setSpeedCallbackInterval(int millisecond) {
        // Stored in the speed tracker, which uses it for the time between speed callbacks.
        downloaderSpeed.setSpeedCallbackInterval(millisecond);
    }

    /**
     * 获取速度回调的间隔时间（毫秒）
     *
     * @return
     */
    @Override
    public int getSpeedCallbackInterval() {
        return downloaderSpeed.getSpeedCallbackInterval();
    }

    /**
     * 设置是否允许自适应码率，如果关闭此功能，如果设置的码率大于视频源文件的码率，那么下载会失败
     *
     * @param allow 是否允许自适应码率（默认是开启的）
     */
    @Override
    public void setAllowAdaptiveBitrate(boolean allow) {
        // Read by run before the bitrate is clamped: when false, a bitrate at or below automatic
        // or above the video's maximum fails instead of being adjusted.
        allowAdaptiveBitrate = allow;
    }

    /**
     * 是否允许自适应码率
     *
     * @return
     */
    @Override
    public boolean isAllowAdaptiveBitrate() {
        return allowAdaptiveBitrate;
    }

    //</editor-fold>

    /**
     * 为加密视频设置{@link IPLVDownloaderTokenRequestListener}
     *
     * @param downloaderTokenRequestListener
     */
    @Override
    public IPolyvDownloader setDownloaderTokenRequestListener(IPLVDownloaderTokenRequestListener downloaderTokenRequestListener) {
        // Returns this so the call can be chained before start; the listener is read when the ZIP
        // path or the playlist key needs a token.
        this.downloaderTokenRequestListener = downloaderTokenRequestListener;
        return this;
    }

    /**
     * 获取当前下载器的运行环境
     *
     * @return 上下文Context对象
     */
    @Override
    public Context getContext() {
        // Null when start has not run or was called without a context.
        return mContext;
    }
    //<editor-fold defaultstate="collapsed" desc="delete">

    /**
     * 删除当前下载器设定的视频
     *
     * @return true：删除成功
     */
    @Override
    public boolean delete() {
        // Deletes the files of the vid and the bitrate currently held, which is the resolved
        // bitrate once a run has passed the clamping step.
        return delete(videoId, bitrate);
    }

    /**
     * stop(true, false) stops silently and also destroys the executors and clears listeners, so a
     * deleted downloader cannot be started again. The checks run on the caller's thread so that a
     * bad vid, an unknown bitrate or a missing directory returns false; true only means the
     * removal was queued, not that it has finished.
     */
    private boolean delete(final @NonNull String vid, final int bitRate) {
        stop(true, false);
        if (!PolyvSDKUtil.validateVideoId(vid)) {
            String error = "删除视频，vid错误" + vid;
            ArrayList<String> logList = new ArrayList<>();
            logList.add(error);
            PolyvDownloaderSDKUtils.deleteError(playId, vid, bitRate, null, logList);
            return false;
        }
        PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitRate);
        if (polyvBitRate == null) {
            String error = "删除视频，码率错误" + bitRate;
            ArrayList<String> logList = new ArrayList<>();
            logList.add(error);
            PolyvDownloaderSDKUtils.deleteError(playId, vid, bitRate, null, logList);
            return false;
        }
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            String error = "删除视频，下载目录未设置";
            ArrayList<String> logList = new ArrayList<>();
            logList.add(error);
            PolyvDownloaderSDKUtils.deleteError(playId, vid, bitRate, null, logList);
            return false;
        }
        startStopDeleteExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Removes the files, then the question rows, then the cached video record of the
                // vid.
                deleteVideoFile(vid, bitRate);
                QuestionDatabaseService qusetionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
                qusetionDBService.deleteQuestionByVid(vid);
                VideoDatabaseService dbService = PolyvSDKClient.getInstance().getVideoDBService();
                dbService.deleteVideo(vid);
            }

            // The checks are repeated against the state at run time, so a download directory
            // cleared between the call and this task ends it with a delete error instead of
            // touching files.
            private void deleteVideoFile(String vid, int bitRate) {
                if (!PolyvSDKUtil.validateVideoId(vid)) {
                    String error = "删除视频，vid错误" + vid;
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(error);
                    PolyvDownloaderSDKUtils.deleteError(playId, vid, bitRate, null, logList);
                    return;
                }
                PolyvBitRate polyvBitRate = PolyvBitRate.getBitRate(bitRate);
                if (polyvBitRate == null) {
                    String error = "删除视频，码率错误" + bitRate;
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(error);
                    PolyvDownloaderSDKUtils.deleteError(playId, vid, bitRate, null, logList);
                    return;
                }

                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    String error = "删除视频，下载目录未设置";
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(error);
                    PolyvDownloaderSDKUtils.deleteError(playId, vid, bitRate, null, logList);
                    return;
                }
                // Strategies 0 and 1 remove the video or audio files for the bitrate and also the
                // PPT files; strategy 2 removes only PPT files; any other value removes nothing.
                switch (strategyType) {
                    case 0:
                        PolyvDownloaderUtils.deleteAllVideoFile(vid, bitRate, downloadDir);
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                    case 1:
                        PolyvDownloaderUtils.deleteAllAudioFile(vid, bitRate, downloadDir);
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                    case 2:
                        PolyvDownloaderUtils.deletePpt(vid);
                        break;
                }

            }
        });

        return true;
    }

    @Deprecated
    @Override
    public boolean deleteVideo() {
        // Deprecated; deletes through delete() with the held vid and bitrate.
        return deleteVideo(videoId, bitrate);
    }

    @Deprecated
    @Override
    public boolean deleteVideo(@NonNull String vid, int bitRate) {
        // Deprecated; same as delete(vid, bitRate), including the stop and destroy of this
        // instance.
        return delete(vid, bitRate);
    }

    @Deprecated
    public static void deleteVideo(String vid) {
        // Static form that goes straight to the utility class and neither stops nor destroys any
        // downloader instance.
        PolyvDownloaderUtils.deleteVideo(vid);
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="下载视频 DownloaderVideoRunnable">

    private class DownloaderVideoRunnable implements Runnable {
        /**
         * mPlayId and mVideoId are fixed at start; mBitrate starts as requested and is replaced in
         * run by the resolved bitrate.
         */
        private final String mPlayId, mVideoId;
        private final Context mContext;
        private int mBitrate;
        @PolyvDownloaderStrategyType.StrategyType
        private final int mStrategyType;
        /**
         * video and videoBody hold the parsed and the raw video JSON; getSecureVideo may replace
         * both with a newer successful response, and videoBody is what downloadJsonFile writes to
         * disk.
         */
        private PolyvVideoVO video = null;
        private String videoBody = "";
        /**
         * Filled in run with the cover image URL and each subtitle URL; every entry adds one unit
         * to videoTotal.
         */
        private List<String> extraResourceList = null;//附加资源列表
        /**
         * At most one of the three media downloaders is created per run; stop and each listener's
         * stopDownloader destroy it and set the field to null.
         */
        private PolyvTSDownloader tsDownloader = null;
        private PolyvVideoDownloader videoDownloader = null;
        private PolyvZipDownloader zipDownloader = null;
        /**
         * Volatile because stop sets it on the start/stop/delete thread while run and the
         * downloader callbacks read it on other threads.
         */
        private volatile boolean isStop = false;
        /**
         * Progress is counted in units: TS segments or percent of the media file, plus one unit
         * per JSON file, question set, key, playlist and extra resource; each progress callback
         * reports the current pair.
         */
        private long videoProgress = 0, videoTotal = 0;
        /**
         * Copy of the outer flag taken at construction; handed to a TS downloader when one is
         * created.
         */
        private boolean isCallbackProgressWhereExists = true;

        /**
         * 负责下载ppt的下载器
         */
        private final PolyvPptDownloader pptDownloader;

        /**
         * 标记是否是首次下载进度回调，否则重复代码调用PptDownloader.start()
         */
        private boolean isFirstProgress = true;

        /**
         * 用于取消还在等待线程池执行的任务
         */
        private FutureTask<Boolean> pptDownloadTask = null;

        DownloaderVideoRunnable(@Nullable Context context, @NonNull String playId, @NonNull String videoId, int bitrate, boolean isCallbackProgressWhereExists, @PolyvDownloaderStrategyType.StrategyType int strategyType) {
            this.mContext = context;
            this.mPlayId = playId;
            this.mVideoId = videoId;
            this.mBitrate = bitrate;
            this.mStrategyType = strategyType;
            this.isCallbackProgressWhereExists = isCallbackProgressWhereExists;

            // The PPT downloader is built at construction with the requested bitrate, before run
            // resolves it, so stop can always stop and destroy it even when run never reached the
            // PPT step.
            this.pptDownloader = new PolyvPptDownloader(mContext, mPlayId, mVideoId, mBitrate);
        }

        /**
         * isStop is set first so run and the callbacks give up at their next check; then whichever
         * media downloader exists is stopped and destroyed, the PPT downloader is stopped and
         * destroyed, and a PPT task still waiting in its executor is cancelled.
         */
        void stop() {
            isStop = true;
            if (tsDownloader != null) {
                tsDownloader.stop();
                tsDownloader.destroy();
                tsDownloader = null;
            }
            if (videoDownloader != null) {
                videoDownloader.stop();
                videoDownloader.destroy();
                videoDownloader = null;
            }

            if (zipDownloader != null) {
                zipDownloader.stop();
                zipDownloader.destroy();
                zipDownloader = null;
            }

            pptDownloader.stop();
            pptDownloader.destroy();
            cancelPptDownloadFuture();
        }

        /**
         * Only a TS downloader that already exists receives the new value; the runnable's own
         * copy, used when it creates one, keeps the value it was built with.
         */
        void isCallbackProgressWhereExists(boolean isCallback) {
            if (tsDownloader != null) {
                tsDownloader.isCallbackProgressWhereExists(isCallback);
            }
        }

        @Override
        public void run() {
            // Background priority keeps the download work from competing with the UI thread.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            if (isStop) {
                return;
            }
            // The cached video record is deleted before the fresh JSON is requested; the isStop
            // checks between these blocking steps end the run without any report when a stop
            // arrives.
            deleteVideoJSON(mVideoId);
            if (isStop) {
                return;
            }
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();
            // exceptionList and logList collect diagnostics from the request and are passed along
            // with any failure below.
            PolyvNetVideoJSONRequestResult videoJSONRequestResult = PolyvNetVideoJSONRequest.requestVideoJSONFromSecure(mContext, mVideoId, true, exceptionList, logList);
            if (isStop) {
                return;
            }
            // Only these three result types are failures here; any other result type is treated as
            // a usable video JSON.
            if (videoJSONRequestResult.getResultType() == PolyvNetRequestResult.NETWORK_DENIED) {
                String error = "没有联网";
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NETWORK_DENIED, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                return;
            }
            if (videoJSONRequestResult.getResultType() == PolyvNetRequestResult.CLIENT_ERROR) {
                String error = "get video info error" + videoJSONRequestResult.getResultType();
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_JSON_CLIENT_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                return;
            }
            // Server errors alone are also reported as a QOS event with the result type.
            if (videoJSONRequestResult.getResultType() == PolyvNetRequestResult.SERVER_ERROR) {
                String error = "get video info error" + videoJSONRequestResult.getResultType();
                Log.e(TAG, error);
                PolyvQOSAnalytics.error(mPlayId, mVideoId, "load_videojson_failure", PolyvQOSAnalytics.getQOSAnalyticsParam(), String.valueOf(videoJSONRequestResult.getResultType()));
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_JSON_SERVER_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                return;
            }
            video = videoJSONRequestResult.getVideoVO();
            videoBody = videoJSONRequestResult.getBody();

            // Video info is reported before the strategy branches, so PPT-only downloads also
            // receive it.
            callVideoInfoListener(video);
            // PPT strategy: downloadPpt schedules the PPT task because isFirstProgress is still
            // true, and run ends with no media, JSON or progress units.
            if (2 == mStrategyType) {
                downloadPpt();
                return;
            }
            // An audio download needs an audio path in the video JSON.
            if (1 == mStrategyType && !video.hasAudioPath()) {
                String error = "不存在音频文件";
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.AUDIO_NOT_EXIST, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                return;
            }
            // Any player error code other than "0" fails, carrying the Chinese tip, or the English
            // one when the Chinese tip is empty.
            if (!video.getPlayerErrorCode().equals("0")) {
                String error = video.getPlayerErrorTipsZhCn();
                String error2 = video.getPlayerErrorTipsEn();
                Log.e(TAG, "视频错误状态码: " + video.getPlayerErrorCode());
                Log.e(TAG, "视频错误提示: " + error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_STATUS_ERROR, new Throwable(TextUtils.isEmpty(error) ? error2 : error)), mPlayId, mVideoId, mBitrate);
                return;
            }
            // Videos with a status below 60 are rejected.
            if (video.getStatus() < 60) {
                String error = "视频状态错误" + video.getStatus();
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_STATUS_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                return;
            }

            if (!PolyvSDKUtil.validateVideoId(videoId)) {
                String error = "vid error";
                PolyvCommonLog.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VID_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                return;
            }

            int videoType = video.getVideoType();
            // In multi-account mode a config must exist for the vid's 10-character user id, except
            // for video types 4 and 1, which pass without one.
            if (PolyvSDKClient.getInstance().mutilAccount) {
                String userId = mVideoId.substring(0, 10);
                if (PolyvSDKClient.getInstance().getConfig(userId) == null && videoType != 4 && videoType != 1) {
                    String error = "没有权限，不能下载该视频";
                    Log.e(TAG, error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_PERMISSION, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                    return;
                }
            }
            //判断码率是否存在
            if (!allowAdaptiveBitrate && (mBitrate <= PolyvBitRate.ziDong.getNum() || mBitrate > video.getDfNum())) {
                String error = "是否允许:" + allowAdaptiveBitrate + " " + mBitrate + "码率的视频下载";
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_BITRATE_NOT_EXIST, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                return;
            }
            // Automatic, or any value above the video's maximum from getDfNum, becomes that
            // maximum; for example 3 on a video whose maximum is 2 gives 2, while 1 stays 1. The
            // strict check just above fails on exactly the cases that are adjusted here.
            if (mBitrate <= PolyvBitRate.ziDong.getNum()) {
                mBitrate = video.getDfNum();
            } else if (mBitrate > video.getDfNum()) {
                mBitrate = video.getDfNum();
            }
            // Written back to the outer field so success reports, delete and the TS/ZIP request
            // parameters use the resolved bitrate.
            PolyvDownloader.this.bitrate = mBitrate;

            // Read again because it is the client's current setting, which may differ from the one
            // checked in start; null fails.
            File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
            if (downloadDir == null) {
                String error = "下载文件目录未设置";
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DOWNLOAD_DIR_IS_NUll, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                return;
            }

            // Bitrates count from 1 while the URL lists count from 0, so bitrate 2 selects index
            // 1. url stays empty when no branch sets it, and that is caught after the branches.
            String url = "";
            int i = mBitrate - 1;
            // Audio: refresh the JSON, treat an existing MP3 as already downloaded, require free
            // space for the file size when that size is known, then use the AAC link.
            if (1 == mStrategyType) {
                getSecureVideo(mContext, mVideoId, exceptionList, logList);
                File file = PolyvVideoUtil.validateMP3Audio(mVideoId, mBitrate);
                if (file != null) {
                    // Reporting 100 of 100 before success gives listeners a full bar without
                    // downloading anything again.
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }
                long fileSize = video.getFileSizeMatchVideoType(mBitrate, mStrategyType);
                if (fileSize > 0) {
                    long usableSpace = downloadDir.getUsableSpace();
                    if (usableSpace < fileSize) {
                        String error = "内存不足，请清除内存后再试";
                        Log.e(TAG, error);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DIR_SPACE_LACK, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                        return;
                    }
                }
                try {
                    url = video.getAacLink();
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.RUNTIME_EXCEPTION, e), mPlayId, mVideoId, mBitrate);
                    return;
                }
            } else if (videoType == 4) {
                // Video type 4: a complete M3U8 download (result 1) or an existing source file
                // ends the run as done; otherwise the play source URL is downloaded after the
                // space check.
                getSecureVideo(mContext, mVideoId, exceptionList, logList);
                int validate = PolyvVideoUtil.validateM3U8Video(mVideoId, mBitrate);
                if (validate == 1) {
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }
                File source = PolyvVideoUtil.validateVideo(mVideoId, mBitrate);
                if (source != null) {
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }
                long fileSize = video.getFileSizeMatchVideoType(mBitrate, mStrategyType);
                if (fileSize > 0) {
                    long usableSpace = downloadDir.getUsableSpace();
                    if (usableSpace < fileSize) {
                        String error = "内存不足，请清除内存后再试";
                        Log.e(TAG, error);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DIR_SPACE_LACK, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                        return;
                    }
                }
                url = video.getPlaySourceUrl();

            } else if (video.getSeed() == 1 || video.getFullmp4() == 1) {
                // Seed or full-MP4 videos: a complete M3U8 download already on disk ends the run
                // as done.
                int validate = PolyvVideoUtil.validateM3U8Video(mVideoId, mBitrate);
                if (validate == 1) {
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }

                // A package URL for this bitrate selects the ZIP path. Free space must cover twice
                // the size, so 300 MB needs 600 MB. The HLS entry at the same index is read only
                // so a missing entry fails here, because downloadZIP later requests the playlist
                // from that index.
                if (video.getPackageUrl().size() >= mBitrate) {
                    long fileSize = video.getFileSizeMatchVideoType(mBitrate, mStrategyType) * 2L;
                    if (fileSize > 0) {
                        long usableSpace = downloadDir.getUsableSpace();
                        if (usableSpace < fileSize) {
                            String error = "内存不足，请清除内存后再试";
                            Log.e(TAG, error);
                            callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DIR_SPACE_LACK, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                            return;
                        }
                    }
                    try {
                        video.getHls().get(i);
                        url = video.getPackageUrl().get(i);
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.RUNTIME_EXCEPTION, e), mPlayId, mVideoId, mBitrate);
                        return;
                    }
                } else {
                    // Without a package URL the HLS playlist at the index is used, after a JSON
                    // refresh and a single-size space check.
                    getSecureVideo(mContext, mVideoId, exceptionList, logList);
                    long fileSize = video.getFileSizeMatchVideoType(mBitrate, mStrategyType);
                    if (fileSize > 0) {
                        long usableSpace = downloadDir.getUsableSpace();
                        if (usableSpace < fileSize) {
                            String error = "内存不足，请清除内存后再试";
                            Log.e(TAG, error);
                            callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DIR_SPACE_LACK, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                            return;
                        }
                    }
                    try {
                        url = video.getHls().get(i);
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.RUNTIME_EXCEPTION, e), mPlayId, mVideoId, mBitrate);
                        return;
                    }
                }
            } else {
                // Any other video downloads only the MP4 at the index; an MP4 already on disk ends
                // the run as done.
                getSecureVideo(mContext, mVideoId, exceptionList, logList);
                //只下载MP4
                File source = PolyvVideoUtil.validateMP4Video(mVideoId, mBitrate);
                if (source != null) {
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), 100, 100);
                    callProgressListenerSuccess();
                    return;
                }
                long fileSize = video.getFileSizeMatchVideoType(mBitrate, mStrategyType);
                if (fileSize > 0) {
                    long usableSpace = downloadDir.getUsableSpace();
                    if (usableSpace < fileSize) {
                        String error = "内存不足，请清除内存后再试";
                        Log.e(TAG, error);
                        callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DIR_SPACE_LACK, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                        return;
                    }
                }
                try {
                    url = video.getMp4().get(i);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.RUNTIME_EXCEPTION, e), mPlayId, mVideoId, mBitrate);
                    return;
                }
            }
            // A branch can leave the URL empty when the JSON field is empty; that fails here
            // before any file is written.
            if (TextUtils.isEmpty(url)) {
                String error = "视频地址为空";
                Log.e(TAG, error);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.URL_IS_EMPTY, new Throwable(error)), mPlayId, mVideoId, mBitrate);
                return;
            }
            // The cover image is added only when present; subtitle URLs are added as they are, and
            // their count becomes extra progress units.
            extraResourceList = new ArrayList<>();
            if (!TextUtils.isEmpty(video.getFirstImage())) {
                extraResourceList.add(video.getFirstImage());
            }
            if (video.getVideoSRTList().size() > 0) {
                for (PolyvSRTItemVO it : video.getVideoSRTList()) {
                    extraResourceList.add(it.getUrl());
                }
            }

            // The URL suffix picks the path; audio files go into the directory from getMP3SaveDir,
            // everything else into the download root.
            if (url.endsWith(".zip")) {
                downloadZIP(url, downloadDir.getAbsolutePath());
            } else if (url.endsWith(".m3u8")) {
                downloadTS(url, downloadDir.getAbsolutePath());
            } else {
                String saveDirPath = downloadDir.getAbsolutePath();
                if (1 == mStrategyType) {
                    saveDirPath = PolyvVideoUtil.getMP3SaveDir(downloadDir.getAbsolutePath(), mVideoId, mBitrate).getAbsolutePath();
                }
                downloadAloneFile(url, saveDirPath);
            }
        }


        /**
         * 安全视频
         *
         * @param context
         * @param videoId
         * @param exceptionList
         * @param logList
         */
        private void getSecureVideo(Context context, String videoId, ArrayList<String> exceptionList, ArrayList<String> logList) {
            // Only a successful response replaces video and videoBody; on any other result the
            // earlier response is kept and nothing is reported.
            PolyvNetVideoJSONRequestResult videoJSONRequestResult = PolyvNetVideoJSONRequest.requestVideoJSONFromSecure(context, videoId, true, exceptionList, logList);
            if (videoJSONRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                video = videoJSONRequestResult.getVideoVO();
                videoBody = videoJSONRequestResult.getBody();
            }
        }

        /**
         * 下载ts视频
         *
         * @param downloadDirPath
         */
        private void downloadTS(String url, String downloadDirPath) {
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();
            PolyvNetRequestResult requestResult = null;
            // Candidate playlist URLs are built from the URL with download parameters and tried in
            // order until one succeeds; the lists are cleared on each try, so a failure reports
            // only the last attempt's diagnostics, and requestResult stays null only when there
            // are no candidates.
            ArrayList<PolyvNetUrlVO> netUrlVOS = PolyvNetHelper.createM3u8DownloadRequestUrls(PolyvDownloaderParamUtils.appendDownloadParam(videoId, bitrate, url));
            for (PolyvNetUrlVO it : netUrlVOS) {
                exceptionList.clear();
                logList.clear();
                requestResult = PolyvNetWorker.getUrl2String(mContext, it, exceptionList, logList);
                if (isStop) {
                    return;
                }
                if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            if (requestResult == null || requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                String msg = "m3u8没有数据 " + url;
                Log.e(TAG, msg);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.M3U8_NOT_DATA, new Throwable(msg)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                return;
            }
            final String m3u8data = requestResult.getBody();

            // The segment list is parsed from the playlist text and points each segment at the
            // download root.
            List<PolyvMultimedia> multimedias = PolyvDownloaderSDKUtils.getTSFileList(m3u8data, mVideoId, mBitrate, downloadDirPath);
            if (isStop) {
                return;
            }
            videoProgress = 0;
            // Example: 120 segments and 2 extra resources give 120 + 4 + 2 = 126 units.
            videoTotal = multimedias.size();
            videoTotal++;//m3u8 key
            videoTotal++;//m3u8 文件
            videoTotal++;//json 文件
            videoTotal++;//问答
            videoTotal = videoTotal + extraResourceList.size();

            //创建一个video json
            String vpid = mVideoId.substring(0, mVideoId.indexOf("_"));

            // vpid is the vid up to its first underscore; the JSON goes into the folder
            // <vpid>_<bitrate>, the same folder as the key and playlist, so vid "abc_d" at bitrate
            // 2 gives "abc_2/abc_2.json".
            boolean isExecuteSuccess = downloadJsonFile(downloadDirPath + File.separator + vpid + "_" + mBitrate);
            if (!isExecuteSuccess) {
                return;
            }
            // The TS downloader receives the resolved bitrate through the outer field and the
            // parsed segment list.
            tsDownloader = new PolyvTSDownloader(mPlayId, mVideoId, bitrate, multimedias);
            tsDownloader.isCallbackProgressWhereExists(isCallbackProgressWhereExists);
            tsDownloader.addDownloadListener(new IPolyvDownloaderSDKListener2() {

                // Order on success: questions, then key and rewritten playlist, then extras, and
                // only then success; the first two report their own failure, so here a false
                // result only cleans up.
                @Override
                public void onDownloadSuccess() {
                    boolean isExecuteSuccess = downloadQuestion();
                    if (!isExecuteSuccess) {
                        stopDownloader();
                        return;
                    }
                    isExecuteSuccess = downloadM3U8Key(m3u8data, downloadDirPath);
                    if (!isExecuteSuccess) {
                        stopDownloader();
                        return;
                    }
                    downloadExtraResource();
                    stopDownloader();
                    callProgressListenerSuccess();
                }

                // downloaded is taken as the same unit count as videoTotal; the first progress
                // callback also starts the PPT task.
                @Override
                public void onDownloadProgress(long downloaded, long total) {
                    videoProgress = downloaded;
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                    downloadPpt();
                }

                // Every byte count from the downloader feeds the speed tracker.
                @Override
                public void onByte(int b) {
                    downloaderSpeed.add(b);
                }

                // Cleans up before forwarding the failure with the downloader's own event and
                // diagnostics.
                @Override
                public void onDownloadError(@NonNull String event, @NonNull PolyvDownloaderErrorReason errorReason, @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
                    stopDownloader();
                    callProgressListenerFail(event, errorReason, mPlayId, mVideoId, mBitrate, exceptionList, logList);
                }

                // Stops speed reporting and destroys the TS downloader, setting the field to null
                // so a later stop does not act on it again.
                private void stopDownloader() {
                    downloaderSpeed.stop();
                    if (tsDownloader != null) {
                        tsDownloader.destroy();
                        tsDownloader = null;
                    }
                }
            });
            // Speed tracking starts before the transfer so the first bytes are counted.
            downloaderSpeed.start();
            tsDownloader.start();
        }

        /**
         * 下载单个视频
         *
         * @param videoUrl
         * @param downloadDirPath
         */
        private void downloadAloneFile(String videoUrl, String downloadDirPath) {
            // Example: 3 extra resources give 100 + 2 + 3 = 105 units; a single file has no key or
            // playlist units.
            videoProgress = 0;
            videoTotal = 100;//文件下载进度按0-100计算
            videoTotal++;//json 文件
            videoTotal++;//问答
            videoTotal = videoTotal + extraResourceList.size();

            // Here the JSON is written straight into the given directory, the download root or the
            // MP3 folder, not into a <vpid>_<bitrate> subfolder.
            boolean isExecuteSuccess = downloadJsonFile(downloadDirPath);
            if (!isExecuteSuccess) {
                return;
            }

            // The file name is the last URL segment with dots turned into underscores, so
            // ".../abc_1.mp4" saves as "abc_1_mp4"; for audio it is the vid up to its last
            // underscore plus "_mp3", so "abc_d" gives "abc_mp3".
            int pos = videoUrl.lastIndexOf("/");
            String filename = videoUrl.substring(pos + 1, videoUrl.length()).replace(".", "_");
            if (1 == mStrategyType) {
                String pvid = mVideoId.substring(0, mVideoId.lastIndexOf("_"));
                filename = pvid + "_mp3";
            }

            PolyvMultimedia mp4Info = new PolyvMultimedia(videoUrl, downloadDirPath, filename);
            videoDownloader = new PolyvVideoDownloader(mPlayId, mVideoId, bitrate, mp4Info);
            videoDownloader.addDownloadListener(new IPolyvDownloaderSDKListener2() {
                // Success here has no key step: questions, extras, cleanup, then success.
                @Override
                public void onDownloadSuccess() {
                    boolean isExecuteSuccess = downloadQuestion();
                    if (!isExecuteSuccess) {
                        stopDownloader();
                        return;
                    }
                    downloadExtraResource();
                    stopDownloader();
                    callProgressListenerSuccess();
                }

                // Converts bytes to percent, so 5,000,000 of 20,000,000 gives 25 of the 100 media
                // units.
                @Override
                public void onDownloadProgress(long downloaded, long total) {
                    videoProgress = downloaded * 100 / total;
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                    downloadPpt();
                }

                @Override
                public void onByte(int b) {
                    downloaderSpeed.add(b);
                }

                @Override
                public void onDownloadError(@NonNull String event, @NonNull PolyvDownloaderErrorReason errorReason, @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
                    stopDownloader();
                    callProgressListenerFail(event, errorReason, mPlayId, mVideoId, mBitrate, exceptionList, logList);
                }

                private void stopDownloader() {
                    downloaderSpeed.stop();
                    if (videoDownloader != null) {
                        videoDownloader.destroy();
                        videoDownloader = null;
                    }
                }
            });
            downloaderSpeed.start();
            videoDownloader.start();
        }

        /**
         * One token from the listener is used both for the playlist request and for the ZIP
         * request.
         */
        private void downloadZIP(String url, String downloadDirPath) {
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();

            String m3u8token = downloaderTokenRequestListener.onRequestToken(video.getVid(), mBitrate);
            // The playlist is fetched from the HLS entry at the same index run checked before
            // choosing this path.
            String m3u8Url = video.getHls().get(mBitrate - 1);
            final ArrayList<PolyvNetUrlVO> netUrlVOS = PolyvNetHelper.createM3u8DownloadRequestUrls(PolyvDownloaderParamUtils.appendDownloadParam(videoId, bitrate, m3u8Url));
            PolyvNetRequestResult requestResult = null;
            // Each candidate gets a copy of its URL with the token query parameter, keeping its
            // strategy type and HttpDNS flag; the first successful response ends the loop.
            for (PolyvNetUrlVO urlVO : netUrlVOS) {
                exceptionList.clear();
                logList.clear();
                // append token to query param
                final PolyvNetUrlVO newUrlVO = new PolyvNetUrlVO(urlVO.getStrategyType(), PLVStringUtils.appendQueryParam(urlVO.getOriginUrl(), "token", m3u8token), urlVO.isFreeIfInNoHttpDnsHosts());
                requestResult = PolyvNetWorker.getUrl2String(mContext, newUrlVO, exceptionList, logList);
                if (isStop) {
                    return;
                }
                if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            if (requestResult == null || requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                String msg = "m3u8没有数据 " + url;
                Log.e(TAG, msg);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.M3U8_NOT_DATA, new Throwable(msg)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                return;
            }
            String m3u8 = requestResult.getBody();
            String m3u8data = "";
            // With hlsPrivate above 0 the response is JSON whose "body" holds Base64 data,
            // decrypted natively with the seed constant and the hlsPrivate level; bad JSON reports
            // VIDEO_M3U8_JSON_ERROR and an empty result VIDEO_M3U8_PARSE_ERROR. Otherwise the body
            // is the playlist itself.
            if (video.getHlsPrivate() > 0) {
                String _pdx;
                try {
                    JSONObject jsonObject = new JSONObject(m3u8);
                    _pdx = jsonObject.optString("body");
                } catch (JSONException e) {
                    e.printStackTrace();
                    PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(ErrorType.VIDEO_M3U8_JSON_ERROR, new Exception("获取m3u8加密内容错误，请向管理员反馈", e));
                    PolyvDownloader.this.callProgressListenerFail(errorReason, mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return;
                }
                final byte[] pdx = Base64.decode(_pdx, Base64.DEFAULT);
                String seedConst = video.getSeedConst() + "";
                m3u8data = PLVPlayerNative.decryptPdx(pdx, pdx.length, seedConst, video.getHlsPrivate());
                if (TextUtils.isEmpty(m3u8data)) {
                    PolyvDownloaderErrorReason errorReason = new PolyvDownloaderErrorReason(ErrorType.VIDEO_M3U8_PARSE_ERROR, new Exception("解析m3u8加密内容错误，请向管理员反馈"));
                    PolyvDownloader.this.callProgressListenerFail(errorReason, mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return;
                }
            } else {
                m3u8data = m3u8;
            }
            if (isStop) {
                return;
            }
            // Example: 2 extra resources give 100 + 4 + 2 = 106 units.
            videoProgress = 0;
            videoTotal = 100;//zip下载进度按0-100计算
            videoTotal++;//json 文件
            videoTotal++;//问答
            videoTotal++;//m3u8 key
            videoTotal++;//m3u8 文件
            videoTotal = videoTotal + extraResourceList.size();

            //创建一个video json
            String vpid = mVideoId.substring(0, mVideoId.indexOf("_"));
            // The archive is saved in the same <vpid>_<bitrate> folder that receives the JSON, key
            // and playlist.
            final String fileDir = downloadDirPath + File.separator + vpid + "_" + mBitrate;
            boolean isExecuteSuccess = downloadJsonFile(fileDir);
            if (!isExecuteSuccess) {
                return;
            }

            // The file name is taken from the URL before the token is appended, so the token query
            // never enters the file name.
            int pos = url.lastIndexOf("/");
            final String fileName = url.substring(pos + 1, url.length());

            String zipUrlWithToken = PLVStringUtils.appendQueryParam(url, "token", m3u8token);
            // The expected size is summed from the segment sizes in the decrypted playlist, and
            // candidate ZIP URLs are built from the URL that carries the token.
            final PolyvZipMultimedia zipMultimedia = new PolyvZipMultimedia(mPlayId, mVideoId, bitrate, PolyvDownloaderSDKUtils.getTSFileSize(m3u8data), PolyvNetHelper.createZipRequestUrls(zipUrlWithToken), fileDir, fileName);

            zipDownloader = new PolyvZipDownloader(zipMultimedia);
            // Final copy so the anonymous listener can read the decrypted playlist.
            final String finalM3u8data = m3u8data;
            zipDownloader.addDownloadListener(new IPolyvDownloaderSDKListener2() {

                // On success: questions, then key and rewritten playlist, then extras, then the
                // archive is deleted; a failed delete reports DELETE_ZIP_FILE_ERROR instead of
                // success.
                @Override
                public void onDownloadSuccess() {
                    boolean isExecuteSuccess = downloadQuestion();
                    if (!isExecuteSuccess) {
                        stopDownloader();
                        return;
                    }
                    isExecuteSuccess = downloadM3U8Key(finalM3u8data, downloadDirPath);
                    if (!isExecuteSuccess) {
                        stopDownloader();
                        return;
                    }
                    downloadExtraResource();

                    ArrayList<String> exceptionList = new ArrayList<>();
                    File zipFile = new File(fileDir, fileName);
                    if (zipFile.exists()) {
                        if (!zipFile.delete()) {
                            String error = "zip文件删除失败:" + zipFile.getAbsolutePath();
                            Log.e(TAG, error);
                            exceptionList.add(error);
                            ArrayList<String> logList = new ArrayList<>();
                            logList.add(zipFile.getAbsolutePath());
                            stopDownloader();
                            PolyvDownloader.this.callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.DELETE_ZIP_FILE_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                            return;
                        }
                    }
                    stopDownloader();
                    callProgressListenerSuccess();
                }

                @Override
                public void onDownloadProgress(long downloaded, long total) {
                    videoProgress = downloaded * 100 / total;
                    callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                    downloadPpt();
                }

                @Override
                public void onByte(int b) {
                    downloaderSpeed.add(b);
                }

                @Override
                public void onDownloadError(@NonNull String event, @NonNull PolyvDownloaderErrorReason errorReason, @Nullable ArrayList<String> exceptionList, @Nullable ArrayList<String> logList) {
                    stopDownloader();
                    callProgressListenerFail(event, errorReason, mPlayId, mVideoId, mBitrate, exceptionList, logList);
                }

                private void stopDownloader() {
                    downloaderSpeed.stop();
                    if (zipDownloader != null) {
                        zipDownloader.destroy();
                        zipDownloader = null;
                    }
                }
            });
            // Unzip progress and completion are forwarded to the inherited unzip events.
            zipDownloader.addUnzipListener(new IPolyvDownloaderUnzipListener() {
                @Override
                public void onProgress(int progress) {
                    callUnzipListenerProgress(progress);
                }

                @Override
                public void onDone() {
                    callUnzipListenerDone();
                }
            });
            downloaderSpeed.start();
            zipDownloader.start();
        }

        /**
         * 下载m3u8的key
         *
         * @param downloadDirPath
         */
        private boolean downloadM3U8Key(String m3u8data, String downloadDirPath) {
            // Returns false after reporting its own failure, or silently when stopped; returns
            // true once the key (when one is needed) and the playlist are written, each adding one
            // progress unit.
            if (isStop) {
                return false;
            }
            int pos = mVideoId.indexOf("_");
            String vpid = mVideoId.substring(0, pos);
            PolyvSDKClient client = PolyvSDKClient.getInstance();
            String saveDirPath = downloadDirPath + File.separator + vpid + "_" + mBitrate;

            // Only a playlist with an EXT-X-KEY line needs a token and a key; an unencrypted
            // playlist still counts the key unit below.
            if (m3u8data.contains("EXT-X-KEY")) {
                String token = downloaderTokenRequestListener.onRequestToken(mVideoId, mBitrate);
                if (token == null) {
                    String error = "downloadM3U8Key error token is null";
                    PolyvCommonLog.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_TOKEN_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList);
                    return false;
                }
                int ret;
                if (config == null) {
                    ret = client.downloadKeyToPath(saveDirPath, vpid, mBitrate, token);
                } else {
                    ret = client.downloadKeyToPathWithConfig(saveDirPath, vpid, mBitrate, config, key, iv, token);
                }

                // Any non-zero return from the key download is a failure, with the code in the
                // message and only the presence of token and config in the log.
                if (ret != 0) {
                    String error = "downloadM3U8Key error=" + ret;
                    PolyvCommonLog.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    // token与config不写入日志，只记录是否存在
                    logList.add("token=" + (token.isEmpty() ? "" : "***") + ", config=" + (config == null ? "null" : "***"));
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.VIDEO_TOKEN_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
                // The token is saved next to the key only after the key download succeeded.
                saveToken(saveDirPath, vpid, mBitrate, token);
            }
            videoProgress++;
            callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);

            if (isStop) {
                return false;
            }
            Pattern pattern;
            if (video.getHlsPrivate() >= 1) {
                pattern = Pattern.compile("https?://.*\\.pts");
            } else {
                pattern = Pattern.compile("https?://.*\\.ts");
            }
            Matcher matcher = pattern.matcher(m3u8data);
            if (matcher.find()) {
                String tsUrl = matcher.group();
                String path = tsUrl.substring(0, tsUrl.lastIndexOf("/") + 1);
                m3u8data = m3u8data.replace(path, "");
                m3u8data = m3u8data.replace(".ts", "_ts");
            }

            pattern = Pattern.compile("\"https?://.*\\.key.*?\"");
            matcher = pattern.matcher(m3u8data);
            if (matcher.find()) {
                String url = matcher.group();
                String path = StringsKt.substringAfterLast(url, "/", url);
                path = StringsKt.substringBefore(path, "?", path);
                path = "\"" + path + "\"";
                m3u8data = m3u8data.replace(url, path);
            }
            //写入 m3u8文件
            String filename = vpid + "_" + mBitrate + ".m3u8";
            // The playlist is saved as <vpid>_<bitrate>.m3u8 in the same folder as the key,
            // creating the folder with the usual fallback.
            File videoDir = new File(downloadDirPath + File.separator + vpid + "_" + mBitrate);

            boolean value = PolyvDownloadDirUtil.mkdirs(videoDir);
            if (!value) {
                boolean isMkDownloadDirs;
                try {
                    isMkDownloadDirs = videoDir.mkdirs();
                } catch (Exception e) {
                    String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(videoDir.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_DIR, e), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
                if (!isMkDownloadDirs) {
                    String error = "不能创建保存目录" + videoDir.getAbsolutePath();
                    Log.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(videoDir.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_DIR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
            }
            // The file is created only when missing; FileOutputStream truncates an existing one,
            // so a rerun replaces the old playlist.
            File videoFile = new File(videoDir, filename);
            if (!videoFile.exists()) {
                //用于写入文件
                boolean isCreateM3u8;
                try {
                    isCreateM3u8 = videoFile.createNewFile();
                } catch (Exception e) {
                    String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(videoFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_M3U8_FILE_ERROR, e), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
                if (!isCreateM3u8) {
                    String error = "创建m3u8文件失败:" + videoFile.getAbsolutePath();
                    Log.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(videoFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_M3U8_FILE_ERROR, new Throwable(error)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
            }
            //写入
            FileOutputStream outM3U8 = null;
            try {
                // getBytes uses the platform's default charset.
                outM3U8 = new FileOutputStream(videoFile);
                outM3U8.write(m3u8data.getBytes());
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.WRITE_M3U8_FILE_ERROR, e), mPlayId, mVideoId, mBitrate);
                return false;
            } finally {
                if (outM3U8 != null) {
                    try {
                        outM3U8.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }

            // A stop after writing leaves the playlist on disk but returns false without a report.
            if (isStop) {
                return false;
            }
            videoProgress++;
            callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
            return true;
        }

        /**
         * Writes the token as UTF-8 to <vpid>_<bitrate>.checksums in the key folder; failures are
         * only logged and do not fail the download.
         */
        private void saveToken(String saveDirPath, String vpid, int bitrate, String token) {
            String tokenFilePath = saveDirPath + File.separator + vpid + "_" + bitrate + ".checksums";
            File tokenLocalFile = new File(tokenFilePath);
            if (!tokenLocalFile.getParentFile().exists()) {
                if (!tokenLocalFile.getParentFile().mkdirs()) {
                    PolyvCommonLog.e(TAG, "mkdirs fail for file: " + tokenFilePath);
                    return;
                }
            }

            try {
                tokenLocalFile.createNewFile();
                Okio.buffer(Okio.sink(tokenLocalFile))
                        .writeString(token, Charset.forName("UTF-8"))
                        .close();
            } catch (IOException e) {
                PolyvCommonLog.e(TAG, "write file fail: " + e.getMessage());
            }
        }

        /**
         * Writes the raw videoBody to <vpid>_<bitrate>.json in the given directory, creating the
         * directory and file as needed; each failure is reported and returns false, and a stop
         * after writing returns false without a report.
         */
        private boolean downloadJsonFile(String downloadDirPath) {

            File videoDir = new File(downloadDirPath);
            boolean value = PolyvDownloadDirUtil.mkdirs(videoDir);
            if (!value) {
                boolean isMkDownloadDirs;
                try {
                    isMkDownloadDirs = videoDir.mkdirs();
                } catch (Exception e) {
                    String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(videoDir.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_DIR, e), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
                if (!isMkDownloadDirs) {
                    String msg = "不能创建保存目录" + videoDir.getAbsolutePath();
                    Log.e(TAG, msg);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(msg);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(videoDir.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.NOT_CREATE_DIR, new Throwable(msg)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
            }

            StringBuilder filename = new StringBuilder();
            int pos = mVideoId.indexOf("_");
            String vpid = mVideoId.substring(0, pos);
            filename.append(vpid).append("_").append(mBitrate).append(".json");
            File jsonFile = new File(videoDir, filename.toString());
            if (!jsonFile.exists()) {
                //用于写入文件
                boolean isCreateJson;
                try {
                    isCreateJson = jsonFile.createNewFile();
                } catch (Exception e) {
                    String error = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, error);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(error);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(jsonFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_VIDEO_JSON_ERROR, e), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
                if (!isCreateJson) {
                    String msg = "创建videojson文件失败:" + jsonFile.getAbsolutePath();
                    Log.e(TAG, msg);
                    ArrayList<String> exceptionList = new ArrayList<>();
                    exceptionList.add(msg);
                    ArrayList<String> logList = new ArrayList<>();
                    logList.add(jsonFile.getAbsolutePath());
                    callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.CREATE_VIDEO_JSON_ERROR, new Throwable(msg)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                    return false;
                }
            }
            //写入
            FileOutputStream outJson = null;
            try {
                outJson = new FileOutputStream(jsonFile);
                outJson.write(videoBody.getBytes());
            } catch (Exception e) {
                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.WRITE_VIDEO_JSON_ERROR, e), mPlayId, mVideoId, mBitrate);
                return false;
            } finally {
                if (outJson != null) {
                    try {
                        outJson.close();
                    } catch (IOException e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    }
                }
            }
            if (isStop) {
                return false;
            }
            videoProgress++;
            callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
            return true;
        }

        /**
         * A video without interaction still counts its question unit and returns true; otherwise
         * up to three requests are tried, stopping at the first success.
         */
        private boolean downloadQuestion() {
            if (isStop) {
                return false;
            }
            if (!video.isInteractiveVideo()) {
                videoProgress++;
                callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                return true;
            }
            ArrayList<String> exceptionList = new ArrayList<>();
            ArrayList<String> logList = new ArrayList<>();
            PolyvNetQuestionRequestResult requestResult = null;
            for (int i = 3; i > 0; i--) {
                exceptionList.clear();
                logList.clear();
                requestResult = PolyvNetQuestionRequest.getQuestion(mContext, videoId, exceptionList, logList);
                if (isStop) {
                    return false;
                }
                if (requestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                    break;
                }
            }
            // After three failures the failure carries only the last attempt's diagnostics.
            if (requestResult.getResultType() != PolyvNetRequestResult.SUCCESS) {
                String msg = "问答数据获取失败";
                Log.e(TAG, msg);
                callProgressListenerFail(new PolyvDownloaderErrorReason(ErrorType.QUESTION_NOT_DATA, new Throwable(msg)), mPlayId, mVideoId, mBitrate, exceptionList, logList);
                return false;
            }
            // Only questions of type 0 are kept, and the vid's old rows are deleted before
            // insertion, so a rerun replaces rather than duplicates them.
            List<PolyvQuestionVO> filterQuestionList = new ArrayList<>();
            if (!requestResult.getQuestionList().isEmpty()) {
                for (PolyvQuestionVO it : requestResult.getQuestionList()) {
                    if (it.getType() == 0) {
                        filterQuestionList.add(it);
                    }
                }
            }
            QuestionDatabaseService qusetionDBService = PolyvSDKClient.getInstance().getQuestionDBService();
            qusetionDBService.deleteQuestionByVid(mVideoId);
            qusetionDBService.insertQuestionList(filterQuestionList);

            videoProgress++;
            callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
            return true;
        }

        /**
         * Best effort: an existing file, a status other than 200 or 206, and any exception each
         * add one unit and move on, so extras never fail the download; a stop returns at once and
         * may leave a temp file, which the next run deletes.
         */
        private void downloadExtraResource() {
            if (isStop) {
                return;
            }
            if (extraResourceList.size() > 0) {
                File dir = PolyvSDKClient.getInstance().getVideoDownloadExtraResourceDir(mVideoId);
                for (String str : extraResourceList) {
                    InputStream inputStream = null;
                    ReadableByteChannel rbc = null;
                    FileOutputStream fos = null;
                    FileChannel outChannel = null;
                    String filename = str.substring(str.lastIndexOf("/"));
                    File file = new File(dir, filename);
                    if (file.exists()) {
                        videoProgress++;
                        callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                        continue;
                    }
                    // The resource downloads under its name without the extension and is renamed
                    // only when complete, so a partial download is never left under the final
                    // name. A leftover temp file is deleted first. For example, "/cover.jpg"
                    // downloads to "/cover", and a name with no extension gets a "_tmp" suffix.
                    int dotIndex = filename.lastIndexOf(".");
                    String tmpName = dotIndex >= 0 ? filename.substring(0, dotIndex) : filename + "_tmp";
                    File tmpFile = new File(dir, tmpName);
                    if (tmpFile.exists()) {
                        boolean value = tmpFile.delete();
                        Log.d(TAG, tmpFile.getAbsolutePath() + " exists, delete " + value);
                    }
                    try {
                        URL url = new URL(str);
                        HttpURLConnection conn;
                        String protocol = url.getProtocol();
                        if ("https".equals(protocol)) {
                            HttpsURLConnection httpsConn = (HttpsURLConnection) url.openConnection();
                            // A TLS context with the default key and trust managers and a fresh
                            // SecureRandom is set on this connection only.
                            SSLContext sc = SSLContext.getInstance("TLS");
                            sc.init(null, null, new SecureRandom());
                            httpsConn.setSSLSocketFactory(sc.getSocketFactory());
                            conn = httpsConn;
                        } else {
                            conn = (HttpURLConnection) url.openConnection();
                        }

                        // 8-second connect and read timeouts keep a stalled resource from holding
                        // the download thread for long.
                        conn.setConnectTimeout(8000);
                        conn.setReadTimeout(8000);
                        conn.setRequestMethod("GET");
                        conn.addRequestProperty("User-Agent", PolyvUtils.getUserAgent());
                        int status = conn.getResponseCode();
                        if (isStop) {
                            return;
                        }
                        // 206 partial content is accepted as well as 200.
                        if (status != 200 && status != 206) {
                            videoProgress++;
                            callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                            continue;
                        }
                        inputStream = conn.getInputStream();
                        rbc = Channels.newChannel(inputStream);
                        fos = new FileOutputStream(tmpFile);
                        outChannel = fos.getChannel();
                        // A 2 KB buffer: flip switches it from filling to draining before each
                        // write, clear readies it for the next read, and every read count feeds
                        // the speed tracker.
                        ByteBuffer bb = ByteBuffer.allocate(1024 * 2);
                        for (; ; ) {
                            if (isStop) {
                                bb.clear();
                                return;
                            }
                            int read = rbc.read(bb);
                            if (read == -1) {
                                bb.clear();
                                break;
                            }
                            downloaderSpeed.add(read);
                            bb.flip();
                            outChannel.write(bb);
                            bb.clear();
                        }
                        // The rename result is only logged; the unit is counted whether or not the
                        // rename succeeded.
                        boolean value = tmpFile.renameTo(file);
                        Log.d(TAG, tmpFile.getAbsolutePath() + " renameTo " + file.getAbsolutePath() + " " + value);
                        videoProgress++;
                        callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        videoProgress++;
                        callProgressListenerDownload(video.getFileSizeMatchVideoType(mBitrate, mStrategyType), videoProgress, videoTotal);
                    } finally {
                        // Each stream and channel is closed on its own, so a failed close does not
                        // skip the others.
                        if (outChannel != null) {
                            try {
                                outChannel.close();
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
                        if (inputStream != null) {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                    }
                }
            }
        }

        /**
         * 下载ppt
         * <p>
         * 方法内只做对ppt下载任务的创建，不负责销毁
         */
        private void downloadPpt() {
            // Only the first call schedules the PPT task; later calls from progress callbacks
            // return at once, and any earlier task still queued is cancelled first.
            if (isFirstProgress) {
                isFirstProgress = false;
            } else {
                return;
            }
            cancelPptDownloadFuture();

            // Wrapping the work in a FutureTask lets a task still waiting in the PPT executor be
            // cancelled; the true result has no other use.
            pptDownloadTask = new FutureTask<>(new Runnable() {
                @Override
                public void run() {
                    pptDownloader.setPptListener(new IPolyvDownloaderPptListener() {
                        @Override
                        public void onProgress(int current, int total) {
                            callPptListenerProgress(current, total);
                        }

                        @Override
                        public void onSuccess() {
                            callPptListenerSuccess();
                        }

                        @Override
                        public void onFailure(int failureType) {
                            callPptListenerFailure(failureType);
                        }
                    });
                    // The listener is set inside the task, just before start, and forwards
                    // progress, success and failure to the inherited PPT events.
                    pptDownloader.start();
                }
            }, true);
            pptExecutorService.execute(pptDownloadTask);
        }

        /**
         * 取消ppt下载（如果任务已提交并在运行则无法取消，请调用{@link PolyvPptDownloader#stop()}尝试停止下载）
         */
        private void cancelPptDownloadFuture() {
            // cancel(false) does not interrupt a task that is already running; stopping that case
            // is left to the PPT downloader's stop in stop().
            if (pptDownloadTask == null) {
                return;
            }
            pptDownloadTask.cancel(false);
            pptDownloadTask = null;
        }

        /**
         * Removes the cached video record so the new JSON request in run is not answered from
         * stale data.
         */
        private void deleteVideoJSON(String vid) {
            VideoDatabaseService dbService = PolyvSDKClient.getInstance().getVideoDBService();
            dbService.deleteVideo(vid);
        }
    }
    //</editor-fold>
}
