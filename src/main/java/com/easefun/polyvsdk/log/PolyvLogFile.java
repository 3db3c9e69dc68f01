/*
 * Static entry point that wraps each request in a log-building runnable and queues it on one
 * shared single-thread executor, so log jobs run in submission order and off the caller's thread.
 * The context from setContext is read each time a job is queued; while it is null, jobs skip the
 * external-storage copy. The vod methods differ only in the command run first (none, logcat or
 * ping), and the live methods also pass app credentials for the live upload.
 */
package com.easefun.polyvsdk.log;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.live.log.PolyvLiveStatisticsBase;
import com.easefun.polyvsdk.video.PolyvPlayerOptionParamVO;
import com.easefun.polyvsdk.vo.log.PolyvStatisticsBase;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * <p>
 *     用于保存log
 * </p>
 *
 */
public class PolyvLogFile {
	/**
	 * With one worker thread, jobs queued here never prune or write the log folders at the same
	 * time.
	 */
	private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
	/**
	 * Static and read each time a job is built, so jobs queued before setContext get no context.
	 */
	private static Context mContext;

	public static final String SEPARATOR_CODE = "\r\n";

	public static void setContext(Context context){
		mContext = context;
	}

	/**
	 * 视频启动log记录
	 * @param staticsBase 基础信息
	 * @param exceptionList 异常信息
	 * @param logList 日志信息
     */
	public static void launcher(@NonNull final PolyvStatisticsBase staticsBase, @Nullable final List<String> exceptionList,
                                @Nullable final List<String> logList){
		// Passes null player parameters, so the record's player-param field is set to null.
		launcher(staticsBase, exceptionList, logList, null);
	}

	/**
	 * 视频启动log记录
	 * @param staticsBase 基础信息
	 * @param exceptionList 异常信息
	 * @param logList 日志信息
	 * @param playerParam 参数策略
     */
	public static void launcher(@NonNull final PolyvStatisticsBase staticsBase, @Nullable final List<String> exceptionList,
								@Nullable final List<String> logList, @Nullable final List<PolyvPlayerOptionParamVO> playerParam){
		// No command is run; only the supplied lists and native messages are saved.
		executorService.execute(new PolyvBuildLogFileRunnable(PolyvBuildLogFileRunnable.CMD_TYPE_NONE, staticsBase, exceptionList, logList, playerParam, mContext));
	}

	/**
	 * 视频错误时调用，日志记录
	 * @param staticsBase 基础信息
	 * @param exceptionList 异常信息
	 * @param logList 日志信息
	 * @param playerParam 参数策略
	 */
	public static void extractLogcatAndLauncher(@NonNull final PolyvStatisticsBase staticsBase, @Nullable final List<String> exceptionList,
												@Nullable final List<String> logList, @Nullable final List<PolyvPlayerOptionParamVO> playerParam){
		// Dumps recent logcat lines into the record's system log before saving.
		executorService.execute(new PolyvBuildLogFileRunnable(PolyvBuildLogFileRunnable.CMD_TYPE_LOGCAT, staticsBase, exceptionList, logList, playerParam, mContext));
	}

	/**
	 * 视频错误时调用，日志记录
	 * @param path 需要ping的地址
	 * @param staticsBase 基础信息
	 * @param exceptionList 异常信息
	 * @param logList 日志信息
	 * @param playerParam 参数策略
	 */
	public static void extractPingAndLauncher(@NonNull String path, @NonNull final PolyvStatisticsBase staticsBase, @Nullable final List<String> exceptionList,
												@Nullable final List<String> logList, @Nullable final List<PolyvPlayerOptionParamVO> playerParam){
		// Chooses the path constructor, which pings the path's host.
		executorService.execute(new PolyvBuildLogFileRunnable(path, staticsBase, exceptionList, logList, playerParam, mContext));
	}

	public static void liveExtractLogcatAndLauncher(@NonNull String appId, @NonNull String appSecret,
													@NonNull final PolyvLiveStatisticsBase staticsBase,
													@Nullable final List<String> exceptionList,
													@Nullable final List<String> logList){
		// Live record with a logcat dump, uploaded through the live log call with these
		// credentials.
		executorService.execute(new PolyvBuildLogFileRunnable(PolyvBuildLogFileRunnable.CMD_TYPE_LOGCAT, appId, appSecret, staticsBase, exceptionList, logList, mContext));
	}

	public static  void liveLauncher(@NonNull String appId, @NonNull String appSecret,
									 @NonNull final PolyvLiveStatisticsBase staticsBase, @Nullable final List<String> exceptionList,
									 @Nullable final List<String> logList){
		// Live record without any command output.
		executorService.execute(new PolyvBuildLogFileRunnable(PolyvBuildLogFileRunnable.CMD_TYPE_NONE, appId, appSecret, staticsBase, exceptionList, logList, mContext));
	}

}
