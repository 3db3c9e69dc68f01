/*
 * Reports playback statistics to a remote view-log service while a video plays. A start method
 * schedules a TimerTask that runs once a second on the Timer thread. Each run counts every tick in
 * elapsedTicks but counts only active-playback ticks in tickCount, and adds the current speed to a
 * running sum. Every reportFreq counted ticks it builds a signed query string and hands the
 * request to a single-thread executor, so network calls run off the timer thread and go out in
 * order. setEnabled(true) must come before any start or cancel call, and release must be the last
 * call because it stops both the executor and the timer.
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
import com.easefun.polyvsdk.net.PolyvNetUrlVO;
import com.easefun.polyvsdk.net.PolyvNetWorker;
import com.easefun.polyvsdk.po.PolyvViewerInfo;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放轮询与服务端上报
 */
class PolyvPlayPolling {
    private static final String TAG = "PolyvPlayPolling";

    /**
     * Ticks on which playback was running and not buffering; sent as pd and used to time the
     * reports. Cleared by every start call.
     */
    private int tickCount = 0;
    /**
     * Sum of playback speed over counted ticks; dividing it by tickCount gives the average, e.g.
     * 10 ticks at speed 1.5 sum to 15.
     */
    private float speedTotal = 0;
    /**
     * Every tick since the last start, including ticks skipped for buffering, pause or missing
     * ids; sent as sd.
     */
    private int elapsedTicks = 0;

    /**
     * Gate for the start and cancel calls. It defaults to false, so nothing is scheduled until
     * setEnabled(true).
     */
    private boolean enabled;
    private final ExecutorService executor;
    private final Timer timer;
    /**
     * The single running task, if any; each start cancels the previous one before replacing it.
     */
    private TimerTask reportTask = null;

    /**
     * Pid of the last view-log sent. A change of pid adds ute=bop and the viewer avatar to the
     * next request.
     */
    private String lastPid = "";

    PolyvPlayPolling() {
        executor = Executors.newSingleThreadExecutor();
        timer = new Timer();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    int getTickCount() {
        return tickCount;
    }

    /**
     * Rounds to the nearest int, so a total of 14.5 returns 15.
     */
    int getSpeedTotal() {
        return Math.round(speedTotal);
    }

    int getElapsedTicks() {
        return elapsedTicks;
    }

    /**
     * Starts VOD reporting. When reportEnabled is false the task still counts ticks and speed, so
     * the getters keep working, but no request is sent.
     */
    void startReporting(@NonNull final PolyvVideoView videoView,
                        @NonNull final String param1,
                        @NonNull final PlayIdSource source,
                        final boolean reportEnabled) {
        if (!enabled) {
            return;
        }
        // Cancelling first resets all three counters, so each start begins from zero.
        cancelReporting();
        reportTask = new TimerTask() {
            @Override
            public void run() {
                // elapsedTicks rises before any guard, so skipped seconds still count toward sd.
                elapsedTicks++;
                // The play id is read on every tick, so a new id from the source takes effect on
                // the next second.
                final String pid = source.getPlayId();
                if (TextUtils.isEmpty(pid)) {
                    return;
                }
                if (videoView.isBufferState()) {
                    return;
                }
                if (!videoView.isPlaying()) {
                    return;
                }
                final String vid = videoView.getCurrentVideoId();
                if (TextUtils.isEmpty(vid)) {
                    return;
                }
                Video video = videoView.getVideo();
                if (video == null) {
                    return;
                }
                final int reportFrequency = video.getReportFreq();
                tickCount++;
                speedTotal += 1.0F * videoView.getSpeed();
                // With reportFreq 10, reports go out on counted ticks 10, 20 and 30. If playback
                // paused for 5 seconds before the tenth counted tick, that report carries pd 10
                // and sd 15.
                if (reportEnabled && tickCount % reportFrequency == 0) {
                    PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                    // Position and duration are divided by 1000 with integer division, so 65500
                    // becomes 65. cataId falls back to 1 if the view's video became null after the
                    // check above.
                    sendVodViewLog(pid, vid,
                            videoView.getTrafficStatisticByteCount(),
                            tickCount, elapsedTicks,
                            videoView.getCurrentPosition() / 1000,
                            videoView.getDuration() / 1000,
                            videoView.getVideo() == null ? 1 : videoView.getVideo().getCataId(),
                            param1,
                            viewerInfo.getViewerName(),
                            viewerInfo.getViewerExtraInfo1(),
                            viewerInfo.getViewerExtraInfo2(),
                            viewerInfo.getViewerExtraInfo3(),
                            videoView.getCurrentPlayPath(),
                            PolyvSDKClient.getInstance().getViewerInfo().getViewerAvatar(),
                            videoView.getSeekCount()
                    );
                }
            }
        };
        // The task runs once immediately, then with a 1000 ms fixed delay between runs on the
        // Timer's single thread.
        timer.schedule(reportTask, 0, 1000);
    }

    /**
     * Same as startReporting with sending always on; it reads cataId from the video taken on that
     * tick instead of fetching it again.
     */
    void startBasicReporting(@NonNull final PolyvVideoView videoView, @NonNull final String param1, @NonNull final PlayIdSource source) {
        if (!enabled) {
            return;
        }
        cancelReporting();
        reportTask = new TimerTask() {
            @Override
            public void run() {
                elapsedTicks++;
                final String pid = source.getPlayId();
                if (TextUtils.isEmpty(pid)) {
                    return;
                }
                if (videoView.isBufferState()) {
                    return;
                }
                if (!videoView.isPlaying()) {
                    return;
                }
                final String vid = videoView.getCurrentVideoId();
                if (TextUtils.isEmpty(vid)) {
                    return;
                }
                Video video = videoView.getVideo();
                if (video == null) {
                    return;
                }
                final int reportFrequency = video.getReportFreq();
                tickCount++;
                speedTotal += 1.0F * videoView.getSpeed();
                if (tickCount % reportFrequency == 0) {
                    PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                    sendVodViewLog(pid, vid,
                            videoView.getTrafficStatisticByteCount(),
                            tickCount, elapsedTicks,
                            videoView.getCurrentPosition() / 1000,
                            videoView.getDuration() / 1000,
                            video.getCataId(),
                            param1,
                            viewerInfo.getViewerName(),
                            viewerInfo.getViewerExtraInfo1(),
                            viewerInfo.getViewerExtraInfo2(),
                            viewerInfo.getViewerExtraInfo3(),
                            videoView.getCurrentPlayPath(),
                            PolyvSDKClient.getInstance().getViewerInfo().getViewerAvatar(),
                            videoView.getSeekCount()
                    );
                }
            }
        };
        timer.schedule(reportTask, 0, 1000);
    }

    void startLiveReporting(@NonNull final String videoPath,
                            @NonNull final PolyvPlaybackParam playbackParam,
                            @NonNull final PolyvVideoView videoView,
                            @NonNull final String param1) {
        // A null playbackParam returns before cancelling, leaving any earlier task running.
        if (!enabled || playbackParam == null) {
            return;
        }
        cancelReporting();
        // The earlier task is already cancelled at this point, so a non-temporary path leaves no
        // reporting at all.
        if (!PolyvLiveVideoUtil.isTemporaryUrl(videoPath)) {
            return;
        }
        // updatePid runs once per start, before the first tick, not on each report.
        playbackParam.updatePid();
        reportTask = new TimerTask() {
            @Override
            public void run() {
                // Live ticks skip the id and video checks of the VOD tasks and take reportFreq
                // from playbackParam.
                elapsedTicks++;
                if (videoView.isBufferState()) {
                    return;
                }
                if (!videoView.isPlaying()) {
                    return;
                }
                tickCount++;
                speedTotal += 1.0F * videoView.getSpeed();
                if (tickCount % playbackParam.reportFreq == 0) {
                    PolyvViewerInfo viewerInfo = PolyvSDKClient.getInstance().getViewerInfo();
                    // The viewer name is sent as param2, a fixed "vod" as param3, and extra info 2
                    // and 3 as param4 and param5; extra info 1 is not sent.
                    sendLiveParamLog(playbackParam,
                            tickCount, elapsedTicks,
                            param1, viewerInfo.getViewerName(), "vod",
                            viewerInfo.getViewerExtraInfo2(),
                            viewerInfo.getViewerExtraInfo3()
                    );
                }
            }
        };
        timer.schedule(reportTask, 0, 1000);
    }

    /**
     * Does nothing while disabled, so disabling first and then cancelling leaves the task running
     * until release.
     */
    void cancelReporting() {
        resetState(false);
    }

    /**
     * forceReset lets release clear the task and counters even when disabled.
     */
    private void resetState(boolean forceReset) {
        if (!enabled && !forceReset) {
            return;
        }
        if (reportTask != null) {
            reportTask.cancel();
            reportTask = null;
        }
        tickCount = 0;
        speedTotal = 0;
        elapsedTicks = 0;
    }

    /**
     * After shutdown, queued requests may still finish, but executeRequest drops new ones.
     * timer.cancel ends the Timer thread, and java.util.Timer then throws IllegalStateException on
     * any later schedule, so no start method may follow.
     */
    void release() {
        resetState(true);
        executor.shutdown();
        timer.cancel();
    }

    private void sendVodViewLog(@NonNull String pid, @NonNull String vid, long traffic,
                                int pd, int sd, int cts, int duration, long cataId,
                                @NonNull String param1, @NonNull String param2,
                                @NonNull String param3, @NonNull String param4,
                                @NonNull String param5, String href,
                                @NonNull String viewerAvatar, int seekCount) {
        // The signature hashes a fixed prefix followed by pid, vid, traffic, pd and cts as decimal
        // text. Changing any of these values alters the sign that is sent with them.
        String sign = PolyvSDKUtil.MD5("analytics.example" + pid + vid + traffic + pd + cts);
        String uteInfo = "seek_count:" + seekCount;
        String send_params;
        // Free-text fields, the href and the viewer id go through base64Encoder; numbers and the
        // sign are appended as they are.
        send_params = "?pid=" + pid + "&uid=" + PolyvSDKClient.getInstance().getUserId() + "&vid=" + vid
                + "&flow=" + traffic + "&pd=" + pd
                + "&sd=" + sd + "&cts=" + cts + "&duration=" + duration
                + "&cataid=" + cataId
                + "&uted=" + PolyvVideoUtil.base64Encoder(uteInfo)
                + "&href=" + PolyvVideoUtil.base64Encoder(href)
                + "&appId=" + PolyvSDKUtil.checkOrGetChildAppIdParam()
                + "&pn=" + PolyvSDKClient.getSdkName() + "&pv=" + PolyvSDKClient.getSdkVersion()
                + "&sign=" + sign + "&sid=" + PolyvVideoUtil.base64Encoder(PolyvSDKClient.getInstance().getViewerId())
                + "&param1=" + PolyvVideoUtil.base64Encoder(param1)
                + "&param2=" + PolyvVideoUtil.base64Encoder(param2)
                + "&param3=" + PolyvVideoUtil.base64Encoder(param3)
                + "&param4=" + PolyvVideoUtil.base64Encoder(param4)
                + "&param5=" + PolyvVideoUtil.base64Encoder(param5);
        // Only the first report for each new pid gets the extra ute and viewerAvatar pair; later
        // reports with the same pid do not.
        if (!lastPid.equals(pid)) {
            lastPid = pid;
            send_params = send_params + "&ute=bop&viewerAvatar=" + PolyvVideoUtil.base64Encoder(viewerAvatar);
        }
        PolyvNetUrlVO request = PolyvNetHelper.createViewLogRequestUrl(send_params);
        // VOD requests are tagged with the SDK name and version; live requests use qosVersion
        // instead.
        executeRequest(request, PolyvSDKClient.getSdkNameVersion());
    }

    private void sendLiveParamLog(@NonNull PolyvPlaybackParam playbackParam, int pd, int sd,
                                  @NonNull String param1, @NonNull String param2,
                                  @NonNull String param3, @NonNull String param4,
                                  @NonNull String param5) {
        sendLiveViewLog(playbackParam.getPid(), playbackParam.uid,
                playbackParam.channelId, playbackParam.flow, pd, sd, playbackParam.channelSessionId,
                param1, param2, param3, param4, param5,
                playbackParam.polyv_live_android_sdk_name,
                playbackParam.polyv_live_android_version,
                playbackParam.polyv_live_qos_version);
    }

    private void sendLiveViewLog(@NonNull String pid, @NonNull String uid, @NonNull String cid,
                                 long traffic, int pd, int sd, @NonNull String sessionId,
                                 @NonNull String param1, @NonNull String param2,
                                 @NonNull String param3, @NonNull String param4,
                                 @NonNull String param5, String sdkName,
                                 String sdkVersion, String qosVersion) {
        String timeStamp = String.valueOf(System.currentTimeMillis());
        // The live signature covers pid, cid, traffic and pd, but not the timestamp sent beside
        // it.
        String sign = PolyvSDKUtil.MD5("analytics.example" + pid + cid + traffic + pd);
        String send_params = "?pid=" + pid
                + "&uid=" + uid
                + "&cid=" + cid
                + "&flow=" + traffic
                + "&pd=" + pd
                + "&sd=" + sd
                + "&ts=" + timeStamp
                + "&sign=" + sign
                + "&session_id=" + PolyvVideoUtil.base64Encoder(sessionId)
                + "&pn=" + sdkName
                + "&pv=" + sdkVersion
                + "&param1=" + PolyvVideoUtil.base64Encoder(param1)
                + "&param2=" + PolyvVideoUtil.base64Encoder(param2)
                + "&param3=" + PolyvVideoUtil.base64Encoder(param3)
                + "&param4=" + PolyvVideoUtil.base64Encoder(param4)
                + "&param5=" + PolyvVideoUtil.base64Encoder(param5);
        PolyvNetUrlVO request = PolyvNetHelper.createLiveViewLogRequestUrl(send_params);
        executeRequest(request, qosVersion);
    }

    private void executeRequest(final PolyvNetUrlVO request, @NonNull final String versionTag) {
        // Requests made after release are dropped silently instead of being rejected by the
        // executor.
        if (executor.isShutdown()) {
            return;
        }
        // The single worker runs requests one at a time in submission order, which keeps network
        // work off the Timer thread.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> messages = new ArrayList<>();
                ArrayList<Exception> exceptions = new ArrayList<>();
                // result type 1 means the request succeeded
                if (PolyvNetWorker.getUrl2String(null, request, versionTag, messages, exceptions).getResultType() == 1) {
                    PolyvCommonLog.d(TAG, request.toString() + " success");
                } else {
                    PolyvCommonLog.printError(TAG, messages, exceptions);
                }
            }
        });
    }

    /**
     * Supplies the current play id on each VOD tick; an empty value makes that tick skip counting
     * and sending.
     */
    interface PlayIdSource {
        @NonNull
        String getPlayId();
    }
}
