/*
 * Counts per-second viewing statistics for one player and reports them over HTTP. A start method
 * cancels any previous task and schedules a TimerTask on one Timer that runs at once and then
 * every 1000 ms. Each tick adds to stay time, and while the view is playing and not buffering it
 * also adds to watch time and to speed-scaled content time. When watch time reaches a multiple of
 * the report frequency, a query string is built and queued on a single-thread executor, so the
 * network call runs off the timer thread. The tick body and stopPolling share the object's
 * monitor, the isVidChanged flag gates both starting and stopping, and destroy must be the last
 * call.
 */
package com.easefun.polyvsdk.video;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;
import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.Video;
import com.easefun.polyvsdk.live.PolyvLiveVideoUtil;
import com.easefun.polyvsdk.live.video.PolyvPlaybackParam;
import com.easefun.polyvsdk.log.PolyvCommonLog;
import com.easefun.polyvsdk.net.PolyvNetHelper;
import com.easefun.polyvsdk.net.PolyvNetRequestResult;
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.po.PolyvViewerInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放记录器
 * 观看统计
 *
 */
class PolyvPlayPolling {
    // <editor-fold defaultstate="collapsed" desc="变量">
    private static final String TAG = "PolyvPlayPolling";
    /**
     * 观看时长，汇报参数
     */
    private int watchTimeDuration = 0;
    /**
     * 视频内容播放时长，汇报参数
     */
    private float videoContentPlayedTime = 0;
    /**
     * 停留时长，汇报参数
     */
    private int stayTimeDuration = 0;
    /**
     * 线程池
     */
    private final ExecutorService executorService;
    /**
     * 记录器
     */
    private final Timer pollingTimer;
    /**
     * 记录器任务
     */
    private TimerTask pollingTask;
    /**
     * 上一次汇报的pid
     */
    private String frontPollingPid;
    /**
     * 视频是否改变
     */
    private boolean isVidChanged;
    // </editor-fold>

    PolyvPlayPolling() {
        pollingTask = null;
        // Empty, so the first non-empty pid that is reported differs from it and carries the
        // avatar parameters.
        frontPollingPid = "";
        // One worker thread runs report requests one at a time, in the order they are queued.
        executorService = Executors.newSingleThreadExecutor();
        // A single Timer thread runs whichever polling task is current; it is cancelled only in
        // destroy.
        pollingTimer = new Timer();
    }

    /**
     * 设置视频vid改变状态
     *
     * @param isVidChanged 视频vid是否改变
     */
    void setVidChanged(boolean isVidChanged) {
        // Both start methods and the non-destroy stop return early while this is false, so a
        // running task and its counters survive until the flag is set.
        this.isVidChanged = isVidChanged;
    }

    // <editor-fold defaultstate="collapsed" desc="get set 方法">
    int getWatchTimeDuration() {
        return watchTimeDuration;
    }

    void clearWatchTimeDuration() {
        watchTimeDuration = 0;
    }

    int getVideoContentPlayedTime() {
        // Content time builds up as a float of speed per tick; rounding here turns three seconds
        // at 0.75x (2.25) into 2.
        return Math.round(videoContentPlayedTime);
    }

    void clearVideoVideoContentPlayedTime() {
        // Clears only the counter; a running task keeps adding to it on later ticks.
        videoContentPlayedTime = 0;
    }

    int getStayTimeDuration() {
        return stayTimeDuration;
    }

    void clearStayTimeDuration() {
        stayTimeDuration = 0;
    }
    // </editor-fold>

    /**
     * 启动轮询播放记录(本地观看统计)
     *
     * @param videoView {@link PolyvVideoView}
     */
    void startLocalPlayPolling(@NonNull final PolyvVideoView videoView, @NonNull final String viewLogParam1, @NonNull final PolyvPlayIdListener playIdListener, final boolean enableLocalViewLog) {
        // Without a vid change the current task keeps running with its counters and nothing is
        // rescheduled.
        if (!isVidChanged) {
            return;
        }
        // 如果任务正在执行，取消这个任务
        stopPolling();
        pollingTask = new TimerTask() {
            @Override
            public void run() {
                // Takes the same monitor as the synchronized stopPolling, so a tick and a
                // stop-and-reset never interleave.
                synchronized (PolyvPlayPolling.this) {
                // A task that was replaced or stopped while waiting for the monitor sees that it
                // is no longer current and exits without touching the counters.
                if (pollingTask != this) {
                    return;
                }
                // Stay time counts every tick before any playback check, so it also grows while
                // paused, buffering or without a play id.
                stayTimeDuration++;
                String playId = playIdListener.getPlayId();
                if (TextUtils.isEmpty(playId)) {
                    return;
                }
                if (videoView.isBufferState()) {
                    return;
                }
                if (!videoView.isPlaying()) {
                    return;
                }
                String vid = videoView.getCurrentVideoId();
                if (TextUtils.isEmpty(vid)) {
                    return;
                }
                Video video = videoView.getVideo();
                if (video == null) {
                    return;
                }
                int reportFreq = video.getReportFreq();
                // Watch time counts only ticks that pass every check above, that is, seconds
                // actually playing.
                watchTimeDuration++;
                // Adds one second scaled by playback speed; ten ticks at 1.5x add 15.
                videoContentPlayedTime += videoView.getSpeed() * 1;
                if (enableLocalViewLog) {
                    // Reports on every reportFreq-th watched second with cumulative values, so a
                    // reportFreq of 10 reports at 10, 20, 30; when enableLocalViewLog is false the
                    // counters still advance but nothing is sent.
                    if (watchTimeDuration % reportFreq == 0) {
                        PolyvViewerInfo polyvViewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                        // Position and duration are divided by 1000 with integer truncation, so
                        // 12345 becomes 12.
                        sendVodViewLog(playId, vid, videoView.getTrafficStatisticByteCount(), watchTimeDuration, stayTimeDuration, videoView.getCurrentPosition() / 1000, videoView.getDuration() / 1000, video.getCataId(), viewLogParam1, polyvViewerInfo.getViewerName(),
                                polyvViewerInfo.getViewerExtraInfo1(), polyvViewerInfo.getViewerExtraInfo2(), polyvViewerInfo.getViewerExtraInfo3(), videoView.getCurrentPlayPath(), PolyvSDKClient.getInstance().getViewerInfo().getViewerAvatar(), videoView.getSeekCount(), video.isKeepPlay());
                    }
                }
                }
            }
        };
        // Delay 0 runs the first tick at once, making stay time 1 straight away; Timer.schedule
        // with a period is fixed-delay, so a late tick shifts later ones instead of catching up.
        pollingTimer.schedule(pollingTask, 0, 1000);
    }

    /**
     * 启动轮询播放记录(网络观看统计).
     *
     * @param videoView     {@link PolyvVideoView}
     * @param viewLogParam1 统计附加参数1
     */
    void startNetPlayPolling(@NonNull final PolyvVideoView videoView, @NonNull final String viewLogParam1, @NonNull final PolyvPlayIdListener playIdListener) {
        // Same guard as the local variant: an unchanged vid leaves the current task in place.
        if (!isVidChanged) {
            return;
        }
        // 如果任务正在执行，取消这个任务
        stopPolling();
        pollingTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (PolyvPlayPolling.this) {
                if (pollingTask != this) {
                    return;
                }
                stayTimeDuration++;
                String playId = playIdListener.getPlayId();
                if (TextUtils.isEmpty(playId)) {
                    return;
                }
                if (videoView.isBufferState()) {
                    return;
                }
                if (!videoView.isPlaying()) {
                    return;
                }
                String vid = videoView.getCurrentVideoId();
                if (TextUtils.isEmpty(vid)) {
                    return;
                }
                Video video = videoView.getVideo();
                if (video == null) {
                    return;
                }
                int reportFreq = video.getReportFreq();
                watchTimeDuration++;
                videoContentPlayedTime += videoView.getSpeed() * 1;
                // Unlike the local variant, there is no switch here, so a report goes out whenever
                // the frequency is reached.
                if (watchTimeDuration % reportFreq == 0) {
                    PolyvViewerInfo polyvViewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                    sendVodViewLog(playId, vid, videoView.getTrafficStatisticByteCount(), watchTimeDuration, stayTimeDuration, videoView.getCurrentPosition() / 1000, videoView.getDuration() / 1000, video.getCataId(), viewLogParam1, polyvViewerInfo.getViewerName(),
                            polyvViewerInfo.getViewerExtraInfo1(), polyvViewerInfo.getViewerExtraInfo2(), polyvViewerInfo.getViewerExtraInfo3(), videoView.getCurrentPlayPath(), PolyvSDKClient.getInstance().getViewerInfo().getViewerAvatar(), videoView.getSeekCount(), video.isKeepPlay());

                }
                }
            }
        };
        pollingTimer.schedule(pollingTask, 0, 1000);
    }

    /**
     * 启动轮询回放观看统计
     *
     * @param url           播放链接
     * @param playbackParam 回放参数
     * @param videoView     {@link PolyvVideoView}
     */
    void startPlaybackPolling(@NonNull String url, @NonNull final PolyvPlaybackParam playbackParam, @NonNull final PolyvVideoView videoView, @NonNull final String viewLogParam1) {
        if (!isVidChanged) {
            return;
        }

        // 回放参数不能为空
        if (playbackParam == null) {
            // Returns before stopPolling, so a missing parameter leaves any current task running.
            return;
        }
        // 如果任务正在执行，取消这个任务
        stopPolling();

        // Runs after stopPolling, so a URL that is not temporary still cancels the previous task
        // and resets the counters but starts no new one.
        if (!PolyvLiveVideoUtil.isTemporaryUrl(url)) {
            return;
        }

        // 更新pid
        playbackParam.updatePid();

        pollingTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (PolyvPlayPolling.this) {
                if (pollingTask != this) {
                    return;
                }
                // There are no play id or vid checks here; the pid comes from playbackParam,
                // refreshed just above.
                stayTimeDuration++;
                if (videoView.isBufferState()) {
                    return;
                }
                if (!videoView.isPlaying()) {
                    return;
                }
                watchTimeDuration++;
                videoContentPlayedTime += videoView.getSpeed() * 1;
                // The frequency comes from playbackParam's own reportFreq field, not from a Video.
                if (watchTimeDuration % playbackParam.reportFreq == 0) {
                    PolyvViewerInfo polyvViewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                    // Arguments go in by position: param1 is viewLogParam1, param2 the viewer
                    // name, param3 the literal "vod", and param4 and param5 viewer extra info 2
                    // and 3.
                    sendLiveViewLog(playbackParam, watchTimeDuration, stayTimeDuration, viewLogParam1, polyvViewerInfo.getViewerName(), "vod",
                            polyvViewerInfo.getViewerExtraInfo2(), polyvViewerInfo.getViewerExtraInfo3());
                }
                }
            }
        };
        pollingTimer.schedule(pollingTask, 0, 1000);
    }

    /**
     * 停止播放记录器
     */
    void stopPolling() {
        // Keeps the isVidChanged guard; only destroy passes true to bypass it.
        stopPolling(false);
    }

    /**
     * 停止播放记录器
     *
     * @param isDestroy true:销毁播放器
     */
    private synchronized void stopPolling(boolean isDestroy) {
        // When the flag is false and this is not a destroy, neither the task nor the counters
        // change.
        if (!isVidChanged && !isDestroy) {
            return;
        }
        if (pollingTask != null) {
            // TimerTask.cancel stops future runs; a run already blocked on the monitor is caught
            // by the identity check inside the task.
            pollingTask.cancel();
            pollingTask = null;
        }

        // 重置参数
        watchTimeDuration = 0;
        // Counters reset together with clearing the task, so getters read 0 until a new task
        // ticks.
        videoContentPlayedTime = 0;
        stayTimeDuration = 0;
    }

    /**
     * 销毁对象
     */
    void destroy() {
        // 停止轮询
        stopPolling(true);
        // 关闭线程池，不再接收新任务
        executorService.shutdown();
        // 取消记录器
        pollingTimer.cancel();
    }

    // <editor-fold defaultstate="collapsed" desc="发送记录统计数据">

    /**
     * 发送点播观看统计
     *
     * @param pid                视频pid
     * @param vid                视频vid
     * @param flow               流量统计,一段时间内播放器所下载视频的总字节数。
     * @param pd                 观看时长,统计播放器有画面的时长。
     * @param sd                 停留时长,统计播放器在前后台的实际时长。
     * @param cts                视频播放的进度位置,即暂停时播放到视频的哪个位置(记录最后的播放位置)。
     * @param duration           视频的时长
     * @param cataid             版块标记
     * @param param1             统计附加参数1
     * @param param2             统计附加参数2
     * @param param3             统计附加参数3
     * @param param4             统计附加参数4
     * @param param5             统计附加参数5
     * @param href               播放地址
     * @param viewerAvatar       头像
     * @param seekCount          跳播次数
     * @param isKeepPlay         是否连贯播放
     */
    private void sendVodViewLog(@NonNull String pid, @NonNull String vid, long flow, int pd, int sd, int cts, int duration, long cataid, @NonNull String param1,
                                @NonNull String param2, @NonNull String param3, @NonNull String param4, @NonNull String param5, String href, @NonNull String viewerAvatar, int seekCount, boolean isKeepPlay) {
        // The signature covers pid, vid, flow, pd and cts in that order after a fixed prefix; sd,
        // duration and the other parameters are not part of it.
        String sign = PolyvSDKUtil.MD5("rtas.net" + pid + vid + flow + pd + cts);

        // Free-text values go through base64Encoder before they are placed in the query, while
        // numbers are appended as they are.
        String urlParams = "?pid=" + pid +
                "&uid=" + PolyvSDKClient.getInstance().getUserId() +
                "&vid=" + vid +
                "&flow=" + flow +
                "&pd=" + pd +
                "&sd=" + sd +
                "&cts=" + cts +
                "&duration=" + duration +
                "&cataid=" + cataid +
                "&uted=" + PolyvVideoUtil.base64Encoder("seek_count:" + seekCount) +
                "&href=" + PolyvVideoUtil.base64Encoder(href) +
                "&appId=" + PolyvSDKUtil.checkOrGetChildAppIdParam() +
                "&pn=" + PolyvSDKClient.getSdkName() +
                "&pv=" + PolyvSDKClient.getSdkVersion() +
                "&sign=" + sign +
                "&sid=" + PolyvVideoUtil.base64Encoder(PolyvSDKClient.getInstance().getViewerId()) +
                "&kp=" + (isKeepPlay ? 1 : 0) +
                "&param1=" + PolyvVideoUtil.base64Encoder(param1) +
                "&param2=" + PolyvVideoUtil.base64Encoder(param2) +
                "&param3=" + PolyvVideoUtil.base64Encoder(param3) +
                "&param4=" + PolyvVideoUtil.base64Encoder(param4) +
                "&param5=" + PolyvVideoUtil.base64Encoder(param5);
        // stopPolling never resets frontPollingPid, so a restart with the same pid does not send
        // the avatar again.
        if (!(frontPollingPid.equals(pid))) {
            // pid改变时把头像URL带上发送
            frontPollingPid = pid;
            urlParams += "&ute=bop&viewerAvatar=" + PolyvVideoUtil.base64Encoder(viewerAvatar);
        }
        // The SDK name-and-version string is used as the user agent.
        sendHttpRequest(PolyvNetHelper.createViewLogRequestUrl(urlParams), PolyvSDKClient.getSdkNameVersion());
    }

    /**
     * 发送网络直播回放观看统计
     *
     * @param playbackParam     {@link PolyvPlaybackParam}
     * @param pd                观看时长,统计播放器有画面的时长
     * @param sd                停留时长,统计播放器在前后台的实际时长
     * @param param1            统计附加参数1
     * @param param2            统计附加参数2
     * @param param3            统计附加参数3
     * @param param4            统计附加参数4
     * @param param5            统计附加参数5
     */
    private void sendLiveViewLog(@NonNull PolyvPlaybackParam playbackParam, int pd, int sd, @NonNull String param1, @NonNull String param2, @NonNull String param3, @NonNull String param4, @NonNull String param5) {
        // Unpacks playbackParam, taking flow as stored there and using the QoS version field as
        // the user agent.
        sendLiveViewLog(playbackParam.getPid(), playbackParam.uid, playbackParam.channelId, playbackParam.flow, pd, sd, playbackParam.channelSessionId,
                param1, param2, param3, param4, param5, playbackParam.polyv_live_android_sdk_name, playbackParam.polyv_live_android_version, playbackParam.polyv_live_qos_version);
    }

    /**
     * 发送直播回看数据
     *
     * @param pid                         播放标记
     * @param uid                         直播平台用户ID
     * @param channelId                   直播间ID
     * @param flow                        一段时间内播放器所下载视频的总字节数
     * @param pd                          观看时长,统计播放器有画面的时长
     * @param sd                          停留时长,统计播放器在前后台的实际时长
     * @param channelSessionId            回看会话的ID
     * @param param1                      统计附加参数1
     * @param param2                      统计附加参数2
     * @param param3                      统计附加参数3
     * @param param4                      统计附加参数4
     * @param param5                      统计附加参数5
     * @param polyv_live_android_sdk_name SDK名称
     * @param polyv_live_android_version  SDK版本
     * @param polyv_live_android_sdk      请求使用的userAgent
     */
    private void sendLiveViewLog(@NonNull String pid,
                                 @NonNull String uid,
                                 @NonNull String channelId,
                                 long flow,
                                 int pd,
                                 int sd,
                                 @NonNull String channelSessionId,
                                 @NonNull String param1,
                                 @NonNull String param2,
                                 @NonNull String param3,
                                 @NonNull String param4,
                                 @NonNull String param5,
                                 String polyv_live_android_sdk_name,
                                 String polyv_live_android_version,
                                 String polyv_live_android_sdk) {
        // Milliseconds since the epoch at send time; this value is not part of the signature.
        String ts = String.valueOf(System.currentTimeMillis());
        // Signs pid, channelId, flow and pd; sd, ts and the session id are outside it.
        String sign = PolyvSDKUtil.MD5("rtas.net" + pid + channelId + flow + pd);
        String urlParams = "?pid=" + pid +
                "&uid=" + uid +
                "&cid=" + channelId +
                "&flow=" + flow +
                "&pd=" + pd +
                "&sd=" + sd +
                "&ts=" + ts +
                "&sign=" + sign +
                "&session_id=" + PolyvVideoUtil.base64Encoder(channelSessionId) +
                "&pn=" + polyv_live_android_sdk_name +
                "&pv=" + polyv_live_android_version +
                "&param1=" + PolyvVideoUtil.base64Encoder(param1) +
                "&param2=" + PolyvVideoUtil.base64Encoder(param2) +
                "&param3=" + PolyvVideoUtil.base64Encoder(param3) +
                "&param4=" + PolyvVideoUtil.base64Encoder(param4) +
                "&param5=" + PolyvVideoUtil.base64Encoder(param5);

        // Built by a different URL helper than the on-demand report, then sent on the same
        // executor.
        sendHttpRequest(PolyvNetHelper.createLiveViewLogRequestUrl(urlParams), polyv_live_android_sdk);
    }

    /**
     * 发送访问请求,不关心请求结果
     *
     * @param netUrlVO  PolyvNetUrlVO请求对象
     * @param userAgent userAgent
     */
    private void sendHttpRequest(final PolyvNetUrlVO netUrlVO, @NonNull final String userAgent) {
        // 判断线程池是否关闭
        if (executorService.isShutdown()) {
            // Checked first, so reports after destroy are dropped without an exception; a shutdown
            // that races this check is caught below.
            return;
        }
        try {
            // The request runs on the executor thread, so the timer tick that triggered it returns
            // without waiting for the network.
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<String> exceptionList = new ArrayList<>();
                    ArrayList<String> logList = new ArrayList<>();

                    // getUrl2String fills these lists with failure details, which are logged only
                    // when the result is not SUCCESS.
                    PolyvNetRequestResult netRequestResult = PolyvNetWorker.getUrl2String(null, netUrlVO, userAgent, exceptionList, logList);
                    if (netRequestResult.getResultType() == PolyvNetRequestResult.SUCCESS) {
                        PolyvCommonLog.d(TAG, (netUrlVO.toString() + " success"));
                    } else {
                        PolyvCommonLog.printError(TAG, exceptionList, logList);
                    }
                }
            });
        } catch (Exception e) {
            // 可能会执行已经shutdown的executorService下面的线程
            PolyvCommonLog.exception(e);
        }
    }

    /**
     * Supplies the current play id on each tick; an empty value makes that tick count only stay
     * time.
     */
    interface PolyvPlayIdListener{
        @NonNull
        String getPlayId();
    }
    // </editor-fold>
}
