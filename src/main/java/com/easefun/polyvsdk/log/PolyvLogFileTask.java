/*
 * Collects diagnostics for a playback or live session and records them as one JSON log. run does
 * everything in one pass. Depending on the mode, it first runs a logcat dump or a two-packet ping
 * to a URL's host and stores the command output in logBase's log file, along with player
 * parameters, info lines and error lines. It then writes the JSON to dated folders, first under
 * the app's external files directory when a Context is given and then under the SDK download
 * directory, deleting every folder except today's and yesterday's. Finally it sends the JSON
 * through PolyvELogStore as a live or on-demand log. When a folder or file step fails, run appends
 * the reason, sends the log without saving and returns.
 */
package com.easefun.polyvsdk.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyvsdk.live.log.PolyvLiveStatisticsBase;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvPlayerOptionParamVO;
import com.easefun.polyvsdk.vo.log.PolyvLogBase;
import com.easefun.polyvsdk.vo.log.PolyvLogFileField;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Implements Runnable so one instance can be handed to an executor or thread. Each instance
 * carries its own message lists, which run mutates.
 */
class PolyvLogFileTask implements Runnable {
    private static final String LOG_TAG = "PolyvLogFile";

    //定义此类需要注意的枚举类
    @Retention(RetentionPolicy.RUNTIME)
    private @interface LogMode {
    }

    /**
     * No case in run matches this mode, so no command runs and no system log is recorded; only the
     * lists and player parameters are saved.
     */
    static final int MODE_DEFAULT = 1; //一般错误信息
    static final int MODE_LOGCAT = 2;  //ijk的错误日志
    /**
     * Private, so ping mode can be reached only through the URL constructor.
     */
    private static final int MODE_PING = 3; //检测主机是否连通

    /**
     * Set by the constructor: only the live constructor sets true. sendLog uses it to pick
     * sendLiveLog or sendVodLog.
     */
    private final Boolean isLive; //是否上报直播的日志
    @Nullable
    private final Context context; //app上下文组件

    @LogMode
    private final int mode; //上报的模式（默认为一般错误信息）
    @NonNull
    private final PolyvLogBase logBase; //日志文件实体

    /**
     * Stays null for live tasks, because the live constructor never assigns it.
     */
    @Nullable
    private List<PolyvPlayerOptionParamVO> playerParams; //播放器参数
    /**
     * Filled with copies of the caller's lists, so the caller's lists are not changed when run
     * adds messages.
     */
    @NonNull
    private final List<String> errors = new ArrayList<>();  //异常错误信息
    @NonNull
    private final List<String> infos = new ArrayList<>();   //一般错误信息

    /**
     * In the live constructor these come from logBase (getChannelId2, getVersion2), while the
     * parameters named channelId and version go into liveRoomId and liveToken.
     */
    private String channelId = "", version = "";  //频道id,页面版本
    private String liveRoomId = "", liveToken = "";   //直播间号、直播口令
    private PolyvELogStore logStore = new PolyvELogStore();
    /**
     * Assigned only in ping mode; run reads it only for mode 3.
     */
    private String pingUrl;

    /**
     * On-demand task for an explicit mode; pingUrl stays null.
     */
    PolyvLogFileTask(@LogMode int mode, @NonNull PolyvStatisticsBase logBase,
                     @Nullable List<String> errors, @Nullable List<String> infos,
                     @Nullable List<PolyvPlayerOptionParamVO> playParams,
                     @Nullable Context context) {
        this.mode = mode;
        this.logBase = logBase;
        addInitialMessages(errors, infos);
        this.playerParams = playParams;
        this.context = context;
        isLive = false;
    }

    /**
     * Ping mode on-demand task; only the host part of url is used by run.
     */
    PolyvLogFileTask(@NonNull String url, @NonNull PolyvStatisticsBase logBase,
                     @Nullable List<String> errors, @Nullable List<String> infos,
                     @Nullable List<PolyvPlayerOptionParamVO> playParams,
                     @Nullable Context context) {
        mode = MODE_PING;
        pingUrl = url;
        this.logBase = logBase;
        addInitialMessages(errors, infos);
        this.playerParams = playParams;
        this.context = context;
        isLive = false;
    }

    /**
     * Live task. Note how the arguments map to fields: channelId becomes liveRoomId and version
     * becomes liveToken.
     */
    PolyvLogFileTask(@LogMode int mode, @NonNull String channelId, @NonNull String version,
                     @NonNull PolyvLiveStatisticsBase logBase,
                     @Nullable List<String> errors, @Nullable List<String> infos,
                     @Nullable Context context) {
        this.mode = mode;
        this.liveRoomId = channelId;
        this.liveToken = version;
        this.logBase = logBase;
        addInitialMessages(errors, infos);
        this.context = context;
        isLive = true;
        this.channelId = logBase.getChannelId2();
        this.version = logBase.getVersion2();
    }

    /**
     * Caller messages come first and the ijk native-invoke messages are appended after them, so
     * those messages appear in every task's info list.
     */
    private void addInitialMessages(@Nullable List<String> errors, @Nullable List<String> infos) {
        /* 错误信息 */
        if (errors != null)
            this.errors.addAll(errors);
        /* 一般信息 */
        if (infos != null)
            this.infos.addAll(infos);
        /* 添加ijk的native调用信息 */
        this.infos.addAll(IjkVideoView.getNativeInvokeMessages());
    }

    @Override
    public void run() {
        /* 根据模式确定要执行的命令 */
        String cmd = "";
        // The logcat command dumps the buffer and exits (-d), adds timestamps (-v time), keeps the
        // last 60 lines (-t 60), and filters to IJKMEDIA at info level and all other tags at error
        // level.
        switch (mode) {
            case MODE_LOGCAT:
                cmd = "logcat -d -v time -t 60 IJKMEDIA:I *:E";
                break;
            case 3:
                try {
                    // A malformed URL is recorded as an error and leaves cmd empty, so no process
                    // starts.
                    URI uri = new URI(pingUrl);
                    cmd = "ping -c 2 " + uri.getHost();
                } catch (URISyntaxException e) {
                    errors.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                break;
        }
        /* 执行命令 */
        Process process = null;
        // An empty cmd skips exec entirely; an exec failure is recorded and process stays null.
        if (!TextUtils.isEmpty(cmd)) try {
            process = Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            errors.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        /* 将错误信息添加到日志中 */
        PolyvLogFileField logFile = logBase.getLogFile();
        if (process != null) {
            // stdout is used only when stderr gives an empty string. If reading fails, readStream
            // returns the exception text, which is not empty, so stdout is skipped.
            String log = readStream(process.getErrorStream());
            String out = readStream(process.getInputStream());
            if (TextUtils.isEmpty(log)) {
                log = out;
            }
            logFile.setSystemLog(log);
        }
        // Remains -1 when no process started or waitFor failed; this value is what the final log
        // lines print.
        int exitValue = -1;
        if (process != null) {
            try {
                process.waitFor();
                exitValue = process.exitValue();
                infos.add("cmd exit value is " + exitValue);
            } catch (Exception e) {
                errors.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            } finally {
                // Runs after waitFor, whether waitFor succeeded or threw.
                process.destroy();
            }
        }
        // These are set before any saving so that every JSON built later, including the ones sent
        // on failure paths, includes them.
        logFile.setPlayerParam(playerParams);
        logFile.setInfomation(infos);
        logFile.setException(errors);

        /* 发送或者保存 */
        String dirName = "polyvlog";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH counts from zero, hence the +1. Fields are not zero-padded, so
        // single-digit months and days give one-digit parts in the folder name.
        String todayDirName = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Subtracting one day also rolls back across month and year boundaries, so yesterday's
        // folder name is correct on the first of a month.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        String todayBeforeDirName = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
        // Calls currentTimeMillis again, separately from the Calendar above; the same name is used
        // in both storage locations.
        String fileName = "polyv_log_" + System.currentTimeMillis() + ".txt";
        // The external copy is made only when a Context is given and its external files directory
        // exists; otherwise run goes straight to the download directory.
        if (context != null) {
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir != null && externalFilesDir.exists()) {
                File externalRootDir = new File(externalFilesDir, dirName);
                // Each early return in this branch sends the log and skips the download directory.
                if (!PolyvDownloadDirUtil.mkdirs(externalRootDir)) {
                    Log.e(LOG_TAG, "external root log dir not exists");
                    saveLogWithInfo(logBase,infos,"external root log dir not exists");
                    return;
                }

                //保留当天和前一天的错误日志，删除其他的
                if (externalRootDir.exists()) {
                    String[] list = externalRootDir.list();
                    if (list != null) {
                        for (String name : list) {
                            if (todayDirName.equals(name) || todayBeforeDirName.equals(name)) continue;
                            deleteRecursively(new File(externalRootDir, name));
                        }
                    }

                    File externalDir = new File(externalRootDir, todayDirName);
                    if (!PolyvDownloadDirUtil.mkdirs(externalDir)) {
                        Log.e(LOG_TAG, "external today dir not exists");
                        saveLogWithInfo(logBase,infos,"external today dir not exists");
                        return;
                    }
                    File externalFile = new File(externalDir, fileName);
                    if (!externalFile.exists()) {
                        try {
                            externalFile.createNewFile();
                        } catch (Exception e) {
                            String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                            Log.e(LOG_TAG, errorMsg);
                            saveLogWithException(logBase,errors,errorMsg);
                            return;
                        }
                    }

                    //将日志写入到外部存储目录中
                    FileOutputStream externalFos = null;
                    try {
                        externalFos = new FileOutputStream(externalFile);
                        // A successful external write does not send anything; control falls
                        // through to the download directory copy.
                        externalFos.write(PolyvSDKUtil.toJson(logBase).getBytes());
                        Log.i(LOG_TAG, "logcat exit value " + exitValue + ",外部存储目录错误日志保存在" + externalFile.getAbsolutePath() + "请查看");
                    } catch (Exception e) {
                        String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(LOG_TAG, errorMsg);
                        saveLogWithException(logBase,errors,errorMsg);
                        return;
                    } finally {
                        if (externalFos != null) {
                            try {
                                externalFos.close();
                            } catch (IOException e) {
                                Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                            }
                        }
                    }
                }
            }
        }

        //在下载目录保存错误日志
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if (downloadDir == null) {
            Log.e(LOG_TAG, "download is null");
            saveLogWithInfo(logBase,infos,"download is null");
            return;
        }
        // Each of these mkdirs checks goes through the parent chain in order: download dir, then
        // polyvlog, then today's folder.
        if (!PolyvDownloadDirUtil.mkdirs(downloadDir)) {
            Log.e(LOG_TAG, "download is not exists");
            saveLogWithInfo(logBase,infos,"download is not exists");
            return;
        }
        File rootDir = new File(downloadDir.getAbsolutePath(), dirName);
        if (!PolyvDownloadDirUtil.mkdirs(rootDir)) {
            Log.e(LOG_TAG, "polyvlog is not exists");
            saveLogWithInfo(logBase,infos,"polyvlog is not exists");
            return;
        }
        File todayDir = new File(rootDir, todayDirName);
        if (!PolyvDownloadDirUtil.mkdirs(todayDir)) {
            Log.e(LOG_TAG, "today is not exists");
            saveLogWithInfo(logBase,infos,"today is not exists");
            return;
        }
        // In this branch the file is created before pruning, the reverse of the external branch;
        // pruning skips today's folder, so the new file is kept.
        File infoFile = new File(todayDir, fileName);
        if (!infoFile.exists()) {
            try {
                infoFile.createNewFile();
            } catch (Exception e) {
                String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                Log.e(LOG_TAG, errorMsg);
                saveLogWithException(logBase,errors,errorMsg);
                return;
            }
        }
        //保留当天和前一天的错误日志，删除其他的
        String[] list = rootDir.list();
        if (list != null) {
            for (String name : list) {
                if (todayDirName.equals(name) || todayBeforeDirName.equals(name)) continue;
                deleteRecursively(new File(rootDir, name));
            }
        }

        FileOutputStream fos = null;
        // Serialised once and reused for both the file write and the upload, so both carry
        // identical content.
        String resultJson = PolyvSDKUtil.toJson(logBase);
        try {
            fos = new FileOutputStream(infoFile);
            fos.write(resultJson.getBytes());
        } catch (Exception e) {
            String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
            Log.e(LOG_TAG, errorMsg);
            saveLogWithException(logBase,errors,errorMsg);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }

        //日志上报
        sendLog(resultJson);
        Log.i(LOG_TAG, "logcat exit value " + exitValue + ",错误日志保存在" + infoFile.getAbsolutePath() + "请查看");
    }

    /**
     * Copies the whole stream into memory through NIO channels using a 4096-byte buffer and
     * decodes it with the platform default charset. On failure it returns the exception text
     * instead, so the caller cannot tell output from a read error.
     */
    private String readStream(@NonNull InputStream inStream) {
        ReadableByteChannel src = null;
        ByteArrayOutputStream bos = null;
        WritableByteChannel dest = null;
        try {
            src = Channels.newChannel(inStream);
            bos = new ByteArrayOutputStream();
            dest = Channels.newChannel(bos);
            ByteBuffer buffer = ByteBuffer.allocate(4096);
            while ((src.read(buffer)) != -1) {
                // flip limits the buffer to the bytes just read before writing, and clear makes it
                // ready for the next read.
                buffer.flip();
                dest.write(buffer);
                buffer.clear();
            }
            buffer.clear();
            return bos.toString();
        } catch (Exception e) {
            return PolyvSDKUtil.getExceptionFullMessage(e, -1);
        } finally {
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
            // The process stream is closed here too, so the caller must not read it again after
            // this call.
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
            }
        }
    }

    /**
     * Deletes depth-first and stops at the first child that cannot be removed, returning false. It
     * returns true if the file is gone afterwards; run ignores the result.
     */
    private boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] list = file.list();
            if (list != null) {
                for (String name : list) {
                    if (!deleteRecursively(new File(file, name))) return false;
                }
            }
        }
        return !file.exists() || file.delete();
    }

    /* 当前目录错误保存不了进行的操作 */
    private void saveLogWithInfo(@NonNull PolyvLogBase logBase, @NonNull List<String> infos, @NonNull String errorInfo) {
        /* 一般错误 */
        infos.add(errorInfo);
        // Adds the reason to the same list that run already set on the log file, then serialises
        // and sends without writing any file.
        logBase.getLogFile().setInfomation(infos);
        /* 发送错误日志 */
        String json = PolyvSDKUtil.toJson(logBase);
        sendLog(json);
    }

    /* 当前目录错误保存不了进行的操作 */
    private void saveLogWithException(@NonNull PolyvLogBase logBase, @NonNull List<String> errors, @NonNull String errorInfo) {
		/* 异常错误 */
        errors.add(errorInfo);
        // Same as saveLogWithInfo, except the reason is added to the exception list.
        logBase.getLogFile().setException(errors);
		/* 发送错误日志 */
        String json = PolyvSDKUtil.toJson(logBase);
        sendLog(json);
    }

    /**
     * Live logs send channelId, liveRoomId, liveToken and version in that argument order;
     * on-demand logs use the SDK client's user id and SDK name-version string.
     */
    private void sendLog(@NonNull String json) {
        if (isLive) logStore.sendLiveLog(channelId, liveRoomId, liveToken, version, json);
        else logStore.sendVodLog(PolyvSDKClient.getInstance().getUserId(), PolyvSDKClient.getSdkNameVersion(), json);
    }
}
