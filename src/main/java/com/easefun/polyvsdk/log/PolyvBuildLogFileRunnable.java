/*
 * Background job that builds one diagnostic log: it may run a shell command (a logcat dump, or a
 * ping of the host in a path), then stores the command's output, info lines, exceptions and player
 * parameters in the record's log-file field. The record is then serialized to JSON and written to
 * a new timestamped file inside a per-day "polyvlog" folder, first in the app's external files
 * directory and then in the SDK download directory. After the download-directory write succeeds,
 * it uploads the JSON through PolyvELogStore. The constructor decides vod or live mode, and that
 * mode chooses the upload call. Each setup or write failure records its message, uploads the
 * record at once and ends the run early. Day folders older than yesterday are pruned on both
 * roots.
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
 * 收集文件及报表相关的runnable
 */

class PolyvBuildLogFileRunnable implements Runnable{

    @Retention(RetentionPolicy.RUNTIME)
    private @interface CommandLineType{

    }

    /**
     * NONE, and any value other than LOGCAT or PING, leaves the command empty, so no process is
     * started.
     */
    static final int CMD_TYPE_NONE = 1;
    static final int CMD_TYPE_LOGCAT = 2;
    /**
     * Private because only the path constructor selects ping.
     */
    private static final int CMD_TYPE_PING = 3;
    private static final String TAG = "PolyvLogFile";

    /*
     * play
     * download
     */
    @NonNull
    private final PolyvLogBase staticsBase;
    /**
     * Chooses which shell command run() executes.
     */
    @CommandLineType
    private final int cmdType;
    /**
     * Gets a copy of the caller's entries, so the lines run() appends go into this list and not
     * into the caller's list.
     */
    @NonNull
    private final List<String> exceptionList = new ArrayList<>();
    /**
     * Also receives IjkVideoView's native invoke messages, captured when the job is built rather
     * than when it runs.
     */
    @NonNull
    private final List<String> infoList = new ArrayList<>();
    @Nullable
    private List<PolyvPlayerOptionParamVO> playerParam;
    /**
     * Only set by the ping constructor; run() parses it as a URI and pings its host.
     */
    private String path;

    // e 日志存储
    private PolyvELogStore eLogStore = new PolyvELogStore();
    /**
     * These four stay empty in vod mode; only the live constructor fills them, and only sendLog's
     * live branch reads them.
     */
    private String channelId = "";
    private String liveVersion = "";
    private String appId = "";
    private String appSecret = "";
    /**
     * Chooses between eLogStore's live and vod upload in sendLog.
     */
    private final Boolean isLive;
    @Nullable
    private final Context context;

    /**
     * Vod job with an explicit command type (NONE or LOGCAT from PolyvLogFile).
     */
    PolyvBuildLogFileRunnable(@CommandLineType int cmdType, @NonNull PolyvStatisticsBase staticsBase, @Nullable List<String> exceptionList,
                              @Nullable List<String> infoList, @Nullable List<PolyvPlayerOptionParamVO> playerParam,
                              @Nullable Context context) {
        this.cmdType = cmdType;
        this.staticsBase = staticsBase;

        this.init(exceptionList, infoList);
        this.playerParam = playerParam;
        this.context = context;
        this.isLive = false;
    }

    /**
     * Vod job that always pings the host of the given path.
     */
    PolyvBuildLogFileRunnable(@NonNull String path, @NonNull PolyvStatisticsBase staticsBase, @Nullable List<String> exceptionList,
                              @Nullable List<String> infoList, @Nullable List<PolyvPlayerOptionParamVO> playerParam,
                              @Nullable Context context) {
        this.cmdType = CMD_TYPE_PING;
        this.path = path;
        this.staticsBase = staticsBase;

        this.init(exceptionList, infoList);
        this.playerParam = playerParam;
        this.context = context;
        this.isLive = false;
    }

    /**
     * Live job; the channel ID and version are read from the record here, so later changes to the
     * record do not reach the upload parameters.
     */
    PolyvBuildLogFileRunnable(@CommandLineType int cmdType, @NonNull String appId, @NonNull String appSecret,
                              @NonNull PolyvLiveStatisticsBase staticsBase, @Nullable List<String> exceptionList,
                              @Nullable List<String> infoList, @Nullable Context context) {
        this.cmdType = cmdType;
        this.appId = appId;
        this.appSecret = appSecret;
        this.staticsBase = staticsBase;
        this.init(exceptionList, infoList);
        this.context = context;
        this.isLive = true;
        channelId = staticsBase.getChannelId2();
        liveVersion = staticsBase.getVersion2();

    }

    /**
     * Caller entries come first, then the native messages, so the native lines follow the caller's
     * info in the saved record.
     */
    private void init(@Nullable List<String> exceptionList, @Nullable List<String> infoList){
        if(exceptionList != null){
            this.exceptionList.addAll(exceptionList);
        }
        if(infoList != null){
            this.infoList.addAll(infoList);
        }
        this.infoList.addAll(IjkVideoView.getNativeInvokeMessages());
    }

    @Override
    public void run() {
        String cmd  = "";
        // No default branch: cmd stays empty unless the type is LOGCAT or PING.
        switch (cmdType){

            case CMD_TYPE_LOGCAT:
                // -d dumps the buffer and exits, and -t 100 keeps the last 100 lines; the filter
                // keeps IJKMEDIA at Info and above and every other tag at Error only.
                cmd = "logcat -d -v time -t 100 IJKMEDIA:I *:E";
                break;

            case CMD_TYPE_PING:
                // "-c 2" sends two echo requests, so the process ends by itself; a malformed path
                // only records the exception and leaves cmd empty.
                try {
                    URI uri = new URI(path);
                    String hostname = uri.getHost();
                    cmd = "ping -c 2 " + hostname;
                } catch (URISyntaxException e) {
                    exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                break;

        }
        Process p = null;
        // Without a command, or if exec throws, p stays null and every process step below is
        // skipped.
        if(!TextUtils.isEmpty(cmd)){
            try {
                p = Runtime.getRuntime().exec(cmd);
            } catch (Exception e) {
                exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            }
        }
        final PolyvLogFileField logFileField = staticsBase.getLogFile();
        if(p != null){
            /* get process log */
            String systemLog = getProcessMessage(p.getErrorStream());
            // Each stream is read to its end and then closed, the error stream first. The system
            // log field takes the error-stream text and falls back to standard output when that
            // text is empty; logcat output arriving only on stdout is stored that way.
            String outputLog = getProcessMessage(p.getInputStream());
            if(TextUtils.isEmpty(systemLog)){
                systemLog = outputLog;
            }
            logFileField.setSystemLog(systemLog);
        }
        // Stays -1 when no process ran or waitFor failed; it appears only in the info line and the
        // Log.i messages.
        int exitValue = -1;
        if(p != null){
            try {
                p.waitFor();
                exitValue = p.exitValue();
                infoList.add("cmd exit value is " + exitValue);
            } catch (Exception e) {
                exceptionList.add(PolyvSDKUtil.getExceptionFullMessage(e, -1));
            } finally {
                // Runs whether or not waitFor succeeded: the process's stdin is closed, then the
                // process is destroyed.
                try {
                    p.getOutputStream().close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                p.destroy();
            }
        }
        // Set after the command step, so the "cmd exit value" line and any exec or URI exceptions
        // are in the saved record.
        logFileField.setPlayerParam(playerParam);
        logFileField.setInfomation(infoList);
        logFileField.setException(exceptionList);
        final String rootLogDirName = "polyvlog";

        /*
         * init log file
         */
        boolean value;
        String msg;
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, hence the +1, and the parts are not zero-padded, so the
        // fifth of March gives a name ending in "-3-5"; these names must match the folder names
        // for pruning to keep them.
        final String today = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        // Calendar.add rolls the month and year, so on the first of a month yesterday is the last
        // day of the previous month.
        calendar.add(Calendar.DATE, -1);
        final String yesterday = calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DATE);
        FileOutputStream fos;
        // Uses a fresh millisecond timestamp, so each run normally writes its own file. The same
        // name is used in both roots.
        final String fileName = "polyv_log_" + System.currentTimeMillis() + ".txt";

        /*
         * init external log file，尝试把Log写到外部存储
         */
        if(context != null) {
            File externalRootDir = context.getExternalFilesDir(null);
            if(externalRootDir != null && externalRootDir.exists()){
                File rootLogDirPrivate = new File(externalRootDir, rootLogDirName);
                value = PolyvDownloadDirUtil.mkdirs(rootLogDirPrivate);
                if(!value){
                    msg = "external root log dir not exists";
                    Log.e(TAG, msg);
                    appendInfomationAndSendElog(staticsBase, infoList, msg);
                    return;
                }
                if(rootLogDirPrivate.exists()) {
                    String[] children = rootLogDirPrivate.list();
                    if(children != null){
                        // Deletes every entry except today's and yesterday's folders, including
                        // loose files, so at most two days of logs remain.
                        for (String aChildren : children) {
                            if (today.equals(aChildren) || yesterday.equals(aChildren)) {
                                continue;
                            }
                            deleteDir(new File(rootLogDirPrivate, aChildren));
                        }
                    }

                    File logDirPrivate = new File(rootLogDirPrivate, today);
                    value = PolyvDownloadDirUtil.mkdirs(logDirPrivate);
                    if(!value){
                        msg = "external today dir not exists";
                        Log.e(TAG, msg);
                        appendInfomationAndSendElog(staticsBase, infoList, msg);
                        return;
                    }

                    File file = new File(logDirPrivate, fileName);
                    if(!file.exists()){
                        try {
                            file.createNewFile();
                        } catch (Exception e) {
                            msg = PolyvSDKUtil.getExceptionFullMessage(e,-1);
                            Log.e(TAG, msg);
                            appendExceptionAndSendElog(staticsBase, exceptionList, msg);
                            return;
                        }
                    }
                    fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        // getBytes() encodes the JSON with the platform default charset.
                        fos.write(PolyvSDKUtil.toJson(staticsBase).getBytes());
                        Log.i(TAG, "logcat exit value " + exitValue + ",外部存储目录错误日志保存在" + file.getAbsolutePath() + "请查看");
                    } catch (Exception e) {
                        msg = PolyvSDKUtil.getExceptionFullMessage(e,-1);
                        Log.e(TAG, msg);
                        appendExceptionAndSendElog(staticsBase, exceptionList, msg);
                        return;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
                            }
                        }
                    }

                }

            }
        }

        /*
         * init download dir
         */
        File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
        if(downloadDir == null){
            msg = "download is null";
            Log.e(TAG, msg);
            appendInfomationAndSendElog(staticsBase, infoList, msg);
            return;
        }
        value = PolyvDownloadDirUtil.mkdirs(downloadDir);
        if(!value){
            msg = "download is not exists";
            Log.e(TAG, msg);
            appendInfomationAndSendElog(staticsBase, infoList, msg);
            return;
        }

        /*
         * init log root dir
         */
        File logsDir = new File(downloadDir.getAbsolutePath(), rootLogDirName);
        value = PolyvDownloadDirUtil.mkdirs(logsDir);
        if(!value){
            msg = "polyvlog is not exists";
            Log.e(TAG, msg);
            appendInfomationAndSendElog(staticsBase, infoList, msg);
            return;
        }

        /*
         * init today log dir
         */
        File logDir = new File(logsDir, today);
        value = PolyvDownloadDirUtil.mkdirs(logDir);
        if(!value){
            msg = "today is not exists";
            Log.e(TAG, msg);
            appendInfomationAndSendElog(staticsBase, infoList, msg);
            return;
        }

        /*
         * init log file
         */
        final File file = new File(logDir, fileName);
        if(!file.exists()){
            try {
                file.createNewFile();
            } catch (Exception e) {
                msg = PolyvSDKUtil.getExceptionFullMessage(e,-1);
                Log.e(TAG, msg);
                appendExceptionAndSendElog(staticsBase, exceptionList, msg);
                return;
            }
        }

        /*
         * 清除昨天之前的log
         */
        String[] children = logsDir.list();
        if(children != null){
            for (String aChildren : children) {
                if (today.equals(aChildren) || yesterday.equals(aChildren)) {
                    continue;
                }
                deleteDir(new File(logsDir, aChildren));
            }
        }

        /*
         * write to log file
         */
        final String log = PolyvSDKUtil.toJson(staticsBase);
        fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(log.getBytes());
        } catch (Exception e) {
            msg = PolyvSDKUtil.getExceptionFullMessage(e,-1);
            Log.e(TAG, msg);
            appendExceptionAndSendElog(staticsBase, exceptionList, msg);
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
                }
            }
        }
        // The only upload on the success path; every early return has already uploaded through an
        // append helper.
        sendLog(log);
        Log.i(TAG, "logcat exit value " + exitValue + ",错误日志保存在" + file.getAbsolutePath() + "请查看");
    }

    /**
     * Copies the whole stream into memory through a 4 KB buffer and decodes it with the default
     * charset. On any exception it returns the exception text instead, which the caller then
     * stores as log output. It closes the given stream, so each process stream can be read only
     * once.
     */
    private String getProcessMessage(@NonNull final InputStream inputStream){
        ReadableByteChannel readableByteChannel = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        WritableByteChannel writableByteChannel = null;
        try {
            readableByteChannel = Channels.newChannel(inputStream);
            byteArrayOutputStream = new ByteArrayOutputStream();
            writableByteChannel = Channels.newChannel(byteArrayOutputStream);
            ByteBuffer bb = ByteBuffer.allocate(1024 * 4);
            int ret;
            while (true) {
                ret = readableByteChannel.read(bb);
                if(ret == -1){
                    break;
                }
                // flip exposes the bytes just read for writing, and clear resets the buffer for
                // the next read; a read of 0 bytes just loops again.
                bb.flip();
                writableByteChannel.write(bb);
                bb.clear();
            }
            bb.clear();
            return byteArrayOutputStream.toString();
        } catch (Exception e) {
            return PolyvSDKUtil.getExceptionFullMessage(e,-1);
        } finally {
            if(writableByteChannel != null){
                try {
                    writableByteChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
                }
            }
            if(byteArrayOutputStream != null){
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
                }
            }
            if(readableByteChannel != null){
                try {
                    readableByteChannel.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
                }
            }
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e,-1));
                }
            }
        }
    }

    /**
     * Deletes all files and subdirectories under dir.
     * Returns true if all deletions were successful.
     * If a deletion fails, the method stops attempting to delete and returns false.
     */
    private boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null on an I/O error; the children are then skipped and only the
            // directory's own delete is attempted.
            if(children != null){
                for (String aChildren : children) {
                    boolean success = deleteDir(new File(dir, aChildren));
                    if (!success) {
                        return false;
                    }
                }
            }
        }

        // The directory is now empty so delete it
        if(dir.exists()){
            // Reached for plain files as well as emptied directories; a path that no longer exists
            // counts as deleted.
            return dir.delete();
        }
        return true;
    }

    /**
     * Used for directory failures: it adds the reason to the info list, sets the list back on the
     * record and uploads the JSON at once.
     */
    private void appendInfomationAndSendElog(@NonNull PolyvLogBase staticsBase, @NonNull List<String> infoList,
                                             @NonNull String info){
        infoList.add(info);
        staticsBase.getLogFile().setInfomation(infoList);
        sendLog(PolyvSDKUtil.toJson(staticsBase));
    }

    /**
     * Used for file creation and write errors; it works like the info variant but adds to the
     * exception list.
     */
    private void appendExceptionAndSendElog(@NonNull PolyvLogBase staticsBase, @NonNull List<String> exceptionList,
                                            @NonNull String exception){
        exceptionList.add(exception);
        staticsBase.getLogFile().setException(exceptionList);
        sendLog(PolyvSDKUtil.toJson(staticsBase));
    }

    /**
     * Live mode sends the channel, app ID, app secret and version captured at construction. Vod
     * mode reads the user ID and SDK name/version from PolyvSDKClient at send time.
     */
    private void sendLog(@NonNull String log){
        if(isLive){
            eLogStore.sendLiveLog(channelId, appId, appSecret, liveVersion, log);
        }
        else {
            eLogStore.sendVodLog(PolyvSDKClient.getInstance().getUserId(), PolyvSDKClient.getSdkNameVersion(), log);
        }
    }

}
