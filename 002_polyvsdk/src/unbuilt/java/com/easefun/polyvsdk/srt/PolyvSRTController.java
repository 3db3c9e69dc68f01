/*
 * Loads subtitle tracks for a video and sends the subtitle lines at the current playback position
 * to listeners. loadLocalSrt and loadRemoteSrt store the video through setVideoVO, which drops any
 * earlier selection and tracks. They then parse each non-empty SRT entry on one background thread,
 * reading files from the video's extra resource directory or loading URLs. A finished task
 * publishes its tracks and selects the first one, but only while the controller still holds a
 * video with the same vid; it then notifies the prepared listener on the main thread. startTimer
 * polls once per second and, while enabled and playing, looks up lines in the selected track with
 * PolyvSRTSearcher.
 */
package com.easefun.polyvsdk.srt;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.util.PolyvDownloadDirUtil;
import com.easefun.polyvsdk.video.PolyvVideoView;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSRTPreparedListener;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PolyvSRTController {
    private static final String TAG = PolyvSRTController.class.getSimpleName();

    /**
     * 是否允许响应播放事件
     */
    private boolean enabled = false;

    private PolyvVideoView videoView;

    /**
     * Current video; load tasks compare its vid with their own to discard results for a video that
     * has since been replaced or cleared.
     */
    private PolyvVideoVO videoVO = null;

    /**
     * 观察者，用于通知
     */
    private IPolyvOnVideoSRTListener srtListener = null;
    private IPolyvOnVideoSRTPreparedListener preparedListener = null;

    /**
     * 异步加载字幕的线程池
     */
    private ExecutorService executor;

    /**
     * 当前选中的字幕
     */
    private SrtSelection selectedSrt = null;

    /**
     * key是字幕名，value是解析后的字幕
     */
    private Map<String, SrtTrack> srtMap = null;

    /**
     * 定时器，定时通知当前播放位置的字幕
     */
    private Timer timer = null;

    /**
     * Bound to the main looper, so listener callbacks run on the main thread even though the timer
     * and the loaders run on background threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PolyvSRTController(PolyvVideoView videoView) {
        this.videoView = videoView;
        // With a single thread, load tasks run one at a time in the order they were submitted.
        this.executor = Executors.newSingleThreadExecutor();
    }

    /**
     * 启动定时更新
     */
    public void startTimer() {
        // Cancelling first means repeated calls never leave two timers firing.
        stopTimer();

        // The timer only starts once a video with subtitles is set, so startTimer must follow a
        // load call to have any effect.
        if (videoVO == null || videoVO.getVideoSRT().isEmpty()) {
            return;
        }

        timer = new Timer();
        // Fires at once and then every 1000 ms on the Timer's own thread; getCurrentPosition is
        // passed unchanged to the searcher, so track times must use the same unit.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final PolyvVideoView view = videoView;
                if (enabled && view != null && view.isInPlaybackState() && view.isPlaying()) {
                    if (selectedSrt == null || selectedSrt.getTrack() == null) {
                        // With no selected track, the listener is still called on every tick, with
                        // null.
                        notifySrtChanged(null);
                    } else {
                        List<PolyvSRTItemVO> itemVOList = PolyvSRTSearcher.findSrtItemsAt(selectedSrt.getTrack(), view.getCurrentPosition());
                        notifySrtChanged(itemVOList);
                    }
                }
            }
        }, 0, 1000);
    }

    /**
     * 停止定时更新
     */
    public void stopTimer() {
        if (timer == null) {
            return;
        }

        timer.cancel();
        timer = null;
    }

    /**
     * 设置videoVO并异步加载本地字幕
     */
    public void loadLocalSrt(PolyvVideoVO videoVO) {
        // A null video returns without touching state; loadRemoteSrt has no such check.
        if (videoVO == null) {
            return;
        }

        // Runs before the empty check, so a video without subtitles still clears the previous
        // tracks and selection.
        setVideoVO(videoVO);
        if (videoVO.getVideoSRT().isEmpty()) {
            return;
        }

        executor.execute(new LocalSrtLoadTask(videoVO));
    }

    public void loadRemoteSrt(@NonNull PolyvVideoVO videoVO) {
        setVideoVO(videoVO);
        if (videoVO.getVideoSRT().isEmpty()) {
            return;
        }

        executor.execute(new RemoteSrtLoadTask(videoVO));
    }

    /**
     * 异步解析并加载字幕
     */
    private class RemoteSrtLoadTask implements Runnable {
        private final PolyvVideoVO videoVO;

        RemoteSrtLoadTask(@NonNull PolyvVideoVO videoVO) {
            this.videoVO = videoVO;
        }

        @Override
        public void run() {
            // LinkedHashMap keeps the iteration order of the video's SRT map, so the default
            // chosen below is the first entry that parsed.
            Map<String, SrtTrack> srtMap = new LinkedHashMap<>();
            Map<String, String> map = videoVO.getVideoSRT();

            for (Map.Entry<String, String> e : map.entrySet()) {
                SrtTrack srtTrack = null;
                if (TextUtils.isEmpty(e.getValue())) {
                    continue;
                }

                try {
                    srtTrack = SrtParser.parseUrl(e.getValue());
                } catch (Exception ex) {
                  // A track that fails to parse is logged and skipped, and the remaining ones
                  // still load.
                  Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(ex, -1));
                  continue;
                }

                //在解析完成之前，外部可能会把videoVO清除或者换成其它值，此时需要终止操作
                if (PolyvSRTController.this.videoVO == null) {
                    return;
                }

                if (!PolyvSRTController.this.videoVO.getVid().equals(videoVO.getVid())) {
                    return;
                }

                srtMap.put(e.getKey(), srtTrack);
            }

            // Locks the same monitor as setVideoVO, so no video change can land between the vid
            // check and publishing the tracks.
            synchronized (PolyvSRTController.this) {
                if (PolyvSRTController.this.videoVO == null
                        || !PolyvSRTController.this.videoVO.getVid().equals(videoVO.getVid())) {
                    return;
                }

                //设置默认选中的字幕（第一个）
                if (!srtMap.isEmpty()) {
                    // First key in insertion order: if entries "A" and "B" both parse, "A" is
                    // selected.
                    String key = srtMap.keySet().toArray()[0].toString();
                    selectedSrt = new SrtSelection();
                    selectedSrt.setName(key);
                    selectedSrt.setTrack(srtMap.get(key));
                }

                // Published even when empty, so srtMap becomes an empty map rather than null and
                // selectSrt returns false for any code.
                PolyvSRTController.this.srtMap = srtMap;
            }

            // Fires even when no track parsed.
            notifySrtPrepared();
        }
    }

    /**
     * 异步加载本地字幕
     */
    private class LocalSrtLoadTask implements Runnable {
        private final PolyvVideoVO videoVO;

        LocalSrtLoadTask(@NonNull PolyvVideoVO videoVO) {
            this.videoVO = videoVO;
        }

        @Override
        public void run() {
            Map<String, SrtTrack> srtMap = new LinkedHashMap<>();
            Map<String, String> map = videoVO.getVideoSRT();

            for (Map.Entry<String, String> e : map.entrySet()) {
                SrtTrack srtTrack = null;
                if (TextUtils.isEmpty(e.getValue())) {
                    continue;
                }

                File srtFile = null;
                // The slash is kept: for ".../x/abc.srt" this yields "/abc.srt", which is looked
                // up under the video's vid.
                String fileName = e.getValue().substring(e.getValue().lastIndexOf("/"));

                srtFile = PolyvDownloadDirUtil.getFileFromExtraResourceDir(videoVO.getVid(), fileName);
                // A null file skips the entry, as an empty value or a parse error does.
                if (srtFile == null) {
                    continue;
                }

                try {
                    srtTrack = SrtParser.parseFile(srtFile.getAbsolutePath());
                } catch (Exception ex) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(ex, -1));
                    continue;
                }

                //在解析完成之前，外部可能会把videoVO清除或者换成其它值，此时需要终止操作
                if (PolyvSRTController.this.videoVO == null) {
                    return;
                }

                if (!PolyvSRTController.this.videoVO.getVid().equals(videoVO.getVid())) {
                    return;
                }

                srtMap.put(e.getKey(), srtTrack);
            }

            synchronized (PolyvSRTController.this) {
                if (PolyvSRTController.this.videoVO == null
                        || !PolyvSRTController.this.videoVO.getVid().equals(videoVO.getVid())) {
                    return;
                }

                //设置默认选中的字幕（第一个）
                if (!srtMap.isEmpty()) {
                    String key = srtMap.keySet().toArray()[0].toString();
                    selectedSrt = new SrtSelection();
                    selectedSrt.setName(key);
                    selectedSrt.setTrack(srtMap.get(key));
                }

                PolyvSRTController.this.srtMap = srtMap;
            }

            notifySrtPrepared();

        }
    }

    /**
     * @return 是否选择成功
     */
    public boolean selectSrt(@NonNull String sCode) {
        // An empty code clears the selection and counts as success, so the timer then reports
        // null.
        if (TextUtils.isEmpty(sCode)) {
            selectedSrt = null;
            return true;
        }

        // An unknown code, or one given before tracks are loaded, also clears the selection but
        // returns false.
        if (srtMap == null || srtMap.isEmpty() || !srtMap.containsKey(sCode)) {
            selectedSrt = null;
            return false;
        }

        selectedSrt = new SrtSelection();
        selectedSrt.setName(sCode);
        selectedSrt.setTrack(srtMap.get(sCode));
        return true;
    }

    @Nullable
    public String getSelectedSrtName() {
        if (selectedSrt == null) {
            // Returns "" rather than null when nothing is selected.
            return "";
        }
        return selectedSrt.getName();
    }

    /**
     * Synchronized to pair with the publish block in the load tasks; clearing srtMap and
     * selectedSrt makes the timer report null until a load finishes.
     */
    public synchronized void setVideoVO(PolyvVideoVO videoVO) {
        this.videoVO = videoVO;
        selectedSrt = null;
        srtMap = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSrtListener(IPolyvOnVideoSRTListener srtListener) {
        this.srtListener = srtListener;
    }

    public void setSrtPreparedListener(IPolyvOnVideoSRTPreparedListener srtPreparedListener) {
        this.preparedListener = srtPreparedListener;
    }

    /**
     * Clearing the video before shutdown means tasks still queued or running reach the vid check,
     * return, and never notify.
     */
    public void release() {
        stopTimer();

        setVideoVO(null);

        if (executor != null) {
            executor.shutdown();
            executor = null;
        }

        videoView = null;
        srtListener = null;
        preparedListener = null;
    }

    /**
     * Each tick calls both listener overloads: first with the first item or null, then with the
     * whole list, which may be null.
     */
    private void notifySrtChanged(@Nullable final List<PolyvSRTItemVO> items) {
        if (srtListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked again because release may have cleared the listener between post and
                    // run.
                    if (srtListener != null) {
                        srtListener.onVideoSRT((items == null || items.size() == 0) ? null : items.get(0));

                        srtListener.onVideoSRT(items);
                    }
                }
            });
        }
    }

    private void notifySrtPrepared() {
        if (preparedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (preparedListener != null) {
                        preparedListener.onVideoSRTPrepared();
                    }
                }
            });
        }
    }
}
