/*
 * Queues log-reporting work on one static single-thread executor, so PolyvLogFileTask jobs run one
 * at a time, in submission order, off the caller's thread. Every entry point only builds a
 * PolyvLogFileTask from its arguments and the static context, then submits it. setContext must run
 * before any launch, because the context is captured when each task is constructed, and a null
 * context is passed through as is.
 */
package com.easefun.polyvsdk.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.live.log.PolyvLiveStatisticsBase;
import com.easefun.polyvsdk.video.PlayOptionParam;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvLogFile {

    public static final String SEPARATOR_CODE = "\r\n";
    /**
     * Nothing in this class shuts the executor down, and a task that blocks delays every later
     * one.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Shared by all later tasks; replacing it affects only tasks created afterwards.
     */
    private static Context mContext;
    public static void setContext(Context context) {
        mContext = context;
    }

    public static void launcher(@NonNull PolyvStatisticsBase staticsBase,
                                @Nullable List<String> exceptionList,
                                @Nullable List<String> logList){
        // Delegates with no play-option parameters.
        launcher( staticsBase,  exceptionList,  logList,null);
    }

    /**
     * 在单线程池中异步执行日志任务
     * @param staticsBase   统计参数
     * @param exceptionList 异常信息
     * @param logList       日志信息
     * @param playerParam   播放参数集合
     */
    public static void launcher(@NonNull PolyvStatisticsBase staticsBase,
                                @Nullable List<String> exceptionList,
                                @Nullable List<String> logList,
                                @Nullable List<PlayOptionParam> playerParam) {
        // Passes mode 1, while the logcat-extracting variants pass 2; PolyvLogFileTask interprets
        // this int.
        PolyvLogFileTask task = new PolyvLogFileTask(1, staticsBase, exceptionList, logList,playerParam,mContext);
        executorService.execute(task);
    }


    /**
     * 在单线程池中异步执行日志任务
     * @param staticsBase   统计参数
     * @param exceptionList 异常信息
     * @param logList       日志信息
     * @param playerParam   播放参数集合
     */
    public static void extractLogcatAndLauncher(@NonNull PolyvStatisticsBase staticsBase,
                                                @Nullable List<String> exceptionList,
                                                @Nullable List<String> logList,
                                                @Nullable List<PlayOptionParam> playerParam) {
        PolyvLogFileTask task = new PolyvLogFileTask(2, staticsBase, exceptionList, logList,playerParam,mContext);
        executorService.execute(task);
    }

    /**
     * 在单线程池中异步执行日志任务
     * @param path          文件路径
     * @param staticsBase   统计参数
     * @param exceptionList 异常信息
     * @param logList       日志信息
     * @param playerParam   播放参数集合
     */
    public static void extractPingAndLauncher(@NonNull String path,
                                              @NonNull PolyvStatisticsBase staticsBase,
                                              @Nullable List<String> exceptionList,
                                              @Nullable List<String> logList,
                                              @Nullable List<PlayOptionParam> playerParam) {
        // Uses the path-taking constructor, which has no mode argument.
        PolyvLogFileTask task = new PolyvLogFileTask(path, staticsBase, exceptionList, logList,playerParam,mContext);
        executorService.execute(task);
    }

    /**
     * 在单线程池中异步执行直播日志任务
     * @param appId         appId
     * @param appSecret     appSecret
     * @param staticsBase   统计参数
     * @param exceptionList 异常信息
     * @param logList       日志信息
     */
    public static void liveExtractLogcatAndLauncher(@NonNull String appId,
                                            @NonNull String appSecret,
                                            @NonNull PolyvLiveStatisticsBase staticsBase,
                                            @Nullable List<String> exceptionList,
                                            @Nullable List<String> logList) {

        // The live variants pass the app credentials and a live statistics object instead of play
        // options.
        PolyvLogFileTask task = new PolyvLogFileTask(2,appId,appSecret, staticsBase, exceptionList, logList,mContext);
        executorService.execute(task);
    }

    /**
     * 在单线程池中异步执行直播日志任务
     * @param appId         appId
     * @param appSecret     appSecret
     * @param staticsBase   统计参数
     * @param exceptionList 异常信息
     * @param logList       日志信息
     */
    public static void liveLauncher(@NonNull String appId,
                                      @NonNull String appSecret,
            @NonNull PolyvLiveStatisticsBase staticsBase,
            @Nullable List<String> exceptionList,
            @Nullable List<String> logList) {

        // Same as liveExtractLogcatAndLauncher, but with mode 1.
        PolyvLogFileTask task = new PolyvLogFileTask(1,appId,appSecret, staticsBase, exceptionList, logList,mContext);
        executorService.execute(task);
    }

}
