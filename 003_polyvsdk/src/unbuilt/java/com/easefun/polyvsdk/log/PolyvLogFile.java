/*
 * Captures a snapshot of recent logcat output, together with caller-supplied init and exception
 * lines, into a timestamped text file under the SDK download directory, on a single background
 * thread. The public overloads funnel into the four-argument method, which checks the ids and
 * queues one task. That task creates download/polyvlog/<day>, prunes every other entry in polyvlog
 * except today's and yesterday's folders, runs logcat and writes the report. Setup and write
 * failures are logged and reported through PolyvTestEventSender, first as a one-line event naming
 * the failure and then with the caller's exception list. All calls share one single-thread
 * executor, so tasks run one at a time in submission order.
 */
package com.easefun.polyvsdk.log;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvDevMountInfo;
import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 保持polyv sdk输出的日志和其它必要的debug信息
 */
public class PolyvLogFile {
    private static final String TAG = PolyvLogFile.class.getSimpleName();

    /** 串行执行任务的线程池 */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * 把logcat信息保持到本地文件
     *
     * @param playId    视频播放id
     * @param videoId   vid
     * @see #extractLogcat2File(String, String, List, List)
     */
    public static void extractLogcat2File(final String playId, final String videoId) {
        // Passes null for both lists, so no init or exception lines are written and a failure
        // sends only its own error event.
        extractLogcat2File(playId, videoId, null);
    }

    /**
     * 把logcat信息保持到本地文件
     *
     * @param playId        视频播放id
     * @param videoId       vid
     * @param exceptionList 需要输出的exception list
     * @see #extractLogcat2File(String, String, List, List)
     */
    public static void extractLogcat2File(final String playId, final String videoId, final List<String> exceptionList) {
        extractLogcat2File(playId, videoId, exceptionList, null);
    }

    /**
     * 把logcat信息保持到本地文件
     *
     * @param playId        视频播放id
     * @param videoId       vid
     * @param exceptionList 需要输出到异常信息list
     * @param initList      需要输出到初始信息list
     */
    public static void extractLogcat2File(final String playId, final String videoId, final List<String> exceptionList, final List<String> initList) {
        // A null or empty playId or videoId drops the request before anything is queued, and no
        // event is sent.
        if (TextUtils.isEmpty(playId)) {
            return;
        }
        if (TextUtils.isEmpty(videoId)) {
            return;
        }
        // 提交任务到线程池
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                // Runs on the executor thread after the caller has already returned, so results
                // surface only as log lines and test events.
                File downloadDir = PolyvSDKClient.getInstance().getDownloadDir();
                if (downloadDir == null) {
                    String errorMsg = "download is null";
                    Log.e(TAG, errorMsg);
                    sendErrorTestEvent(playId, videoId, errorMsg);
                    // Sends a second event carrying the first caller-supplied exception; with a
                    // null or empty list PolyvTestEventSender sends nothing. The same pair of
                    // events follows each failure below.
                    PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
                    return;
                }
                boolean isExistsDownload = false;
                try {
                    // The mkdirs result is taken as whether the directory is usable; an exception
                    // leaves the flag false, so it is handled the same as a failed creation.
                    isExistsDownload = PolyvDevMountInfo.getInstance().mkdirs(downloadDir);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                if (!isExistsDownload) {
                    String errorMsg = "download not exists";
                    Log.e(TAG, errorMsg);
                    sendErrorTestEvent(playId, videoId, errorMsg);
                    PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
                    return;
                }
                File polyvLogDir = new File(downloadDir.getAbsolutePath(), "polyvlog");
                boolean isExistsPolyvLogDir = false;
                try {
                    isExistsPolyvLogDir = PolyvDevMountInfo.getInstance().mkdirs(polyvLogDir);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                if (!isExistsPolyvLogDir) {
                    String errorMsg = "polyvlog not exists";
                    Log.e(TAG, errorMsg);
                    sendErrorTestEvent(playId, videoId, errorMsg);
                    PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
                    return;
                }
                Calendar lastCalendar = Calendar.getInstance();
                lastCalendar.setTimeInMillis(System.currentTimeMillis());
                // Names the folder year-month-day from Calendar fields. MONTH is zero-based, hence
                // the +1, and no field is zero-padded, so a single-digit month or day appears as
                // one digit. The cleanup below compares names in this exact format.
                File today = new File(polyvLogDir, lastCalendar.get(Calendar.YEAR) + "-" + (lastCalendar.get(Calendar.MONTH) + 1) + "-" + lastCalendar.get(Calendar.DATE));
                boolean isExistsPolyvLogToday = false;
                try {
                    isExistsPolyvLogToday = PolyvDevMountInfo.getInstance().mkdirs(today);
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                }
                if (!isExistsPolyvLogToday) {
                    String errorMsg = "today not exists";
                    Log.e(TAG, errorMsg);
                    sendErrorTestEvent(playId, videoId, errorMsg);
                    PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
                    return;
                }
                // Each call gets a new file named by the current millisecond; if that name already
                // exists, creation is skipped and the write below overwrites it.
                File logFile = new File(today, "polyv_log_" + System.currentTimeMillis() + ".txt");
                if (!logFile.exists()) {
                    try {
                        logFile.createNewFile();
                    } catch (Exception e) {
                        String errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                        Log.e(TAG, errorMsg);
                        sendErrorTestEvent(playId, videoId, errorMsg);
                        PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
                        return;
                    }
                }
                // 删除多余的日志文件
                lastCalendar.add(Calendar.DATE, -1);
                // Calendar.add rolls across month and year boundaries, so on the first day of a
                // month this gives the last day of the previous month.
                String yesterday = lastCalendar.get(Calendar.YEAR) + "-" + (lastCalendar.get(Calendar.MONTH) + 1) + "-" + lastCalendar.get(Calendar.DATE);
                String[] fileNames = polyvLogDir.list();
                if (fileNames != null) {
                    for (String fileName : fileNames) {
                        // Keeps only the today and yesterday folders; every other entry in
                        // polyvlog, file or folder, is deleted, and the result of each deletion is
                        // ignored.
                        if (today.getName().equals(fileName) || yesterday.equals(fileName)) {
                            continue;
                        }
                        File dir = new File(polyvLogDir, fileName);
                        deleteRecursively(dir);
                    }
                }
                // 提取logcat
                Process process = null;
                String errorMsg = "";
                try {
                    // -d dumps the buffer and exits instead of streaming, -v time prefixes each
                    // line with its timestamp, and -t 70 limits output to the most recent 70
                    // lines.
                    process = Runtime.getRuntime().exec("logcat -d -v time -t 70");
                } catch (Exception e) {
                    errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                }
                if (process != null) {
                    // stderr is read first: if logcat wrote anything there, that text becomes the
                    // report body, otherwise stdout does. If exec threw, errorMsg already holds
                    // that exception's text.
                    errorMsg = readStreamToString(process.getErrorStream());
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = readStreamToString(process.getInputStream());
                    }
                }
                // 输出到文件
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
                StringBuilder builder = new StringBuilder();
                // The header holds the local time to the millisecond and the videoId. Init lines,
                // then exception lines, follow, each section closed by a dashed separator, and the
                // logcat text comes last.
                builder.append("============================").append(format.format(new Date()))
                        .append("==").append(videoId)
                        .append("==").append("polyv-android-sdk2.2.0-20171212")
                        .append("==========================\n");
                /* 初始信息 */
                if (initList != null) {
                    for (String initInfo : initList) {
                        builder.append(initInfo).append('\n');
                    }
                }
                builder.append("-------------------------------------------------\n");
				/* 异常信息 */
                if (exceptionList != null) {
                    for (String exception : exceptionList) {
                        builder.append(exception).append('\n');
                    }
                }
                builder.append("-------------------------------------------------\n");
                builder.append(errorMsg);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(logFile);
                    // getBytes uses the platform default charset; the stream truncates the file,
                    // and the whole report is written in one call.
                    fos.write(builder.toString().getBytes());
                } catch (Exception e) {
                    errorMsg = PolyvSDKUtil.getExceptionFullMessage(e, -1);
                    Log.e(TAG, errorMsg);
                    sendErrorTestEvent(playId, videoId, errorMsg);
                    PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
                    return;
                } finally {
                    if (fos != null) {
                        try {
                            fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                }
                int exitValue = -1;
                if (process != null) {
                    try {
                        // Waits only after the output has been fully read and written. exitValue
                        // stays -1 when exec failed or the wait threw, and it is only logged.
                        process.waitFor();
                        exitValue = process.exitValue();
                    } catch (Exception e) {
                        Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e));
                    }
                }
                Log.i(TAG, "logcat exit value " + exitValue + ",错误日志保存在" + logFile.getAbsolutePath() + "请查看");
            }

            // Drains the stream to end-of-file into memory and decodes it with the platform
            // default charset; on an exception it returns that exception's text in place of the
            // output. The finally block closes the passed stream along with both channels.
            private String readStreamToString(@NonNull InputStream inputStream) {
                ReadableByteChannel readableByteChannel = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                WritableByteChannel writableByteChannel = null;
                try {
                    readableByteChannel = Channels.newChannel(inputStream);
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    writableByteChannel = Channels.newChannel(byteArrayOutputStream);
                    ByteBuffer buffer = ByteBuffer.allocate(4096);
                    // read returns -1 only at end of stream; flip makes the bytes just read
                    // available to write, and clear resets the 4096-byte buffer for the next read.
                    while (readableByteChannel.read(buffer) != -1) {
                        buffer.flip();
                        writableByteChannel.write(buffer);
                        buffer.clear();
                    }
                    buffer.clear();
                    return byteArrayOutputStream.toString();
                } catch (Exception e) {
                    return PolyvSDKUtil.getExceptionFullMessage(e, -1);
                } finally {
                    if (writableByteChannel != null) {
                        try {
                            writableByteChannel.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (byteArrayOutputStream != null) {
                        try {
                            byteArrayOutputStream.close();
                        } catch (IOException e) {
                            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                        }
                    }
                    if (readableByteChannel != null) {
                        try {
                            readableByteChannel.close();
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

            // Deletes children depth-first before the directory itself and returns false at the
            // first child that cannot be deleted. Returns true when the path no longer exists or
            // was deleted.
            private boolean deleteRecursively(File dir) {
                if (dir.isDirectory()) {
                    for (String child : dir.list()) {
                        boolean isSuccess = deleteRecursively(new File(dir, child));
                        if (!isSuccess) {
                            return false;
                        }
                    }
                }
                return !dir.exists() || dir.delete();
            }
        });
    }

    /**
     * Wraps the single message in a one-element list, so PolyvTestEventSender sends it as the
     * event description.
     */
    private static void sendErrorTestEvent(String playId, String videoId, String errorMsg) {
        List<String> exceptionList = new ArrayList<>(1);
        exceptionList.add(errorMsg);
        PolyvTestEventSender.sendTestEvent(playId, videoId, exceptionList);
    }

}
