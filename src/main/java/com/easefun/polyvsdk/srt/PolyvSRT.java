/*
 * Loads a video's subtitle tracks on one background thread and keeps them by title. Once a second
 * it looks up the cues that cover the current playback position and posts them to listeners on the
 * main thread. Each load method first resets state through resetProperty. A runnable then parses
 * every track, checks that the same video is still current, publishes the title map and selects
 * the first track. start schedules the Timer, which reads srtVO, srtListMap and the flags set by
 * changeSRT, changeSRTMode and setOpenSRT; the loader thread, the timer thread and callers all
 * write these fields.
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
import com.easefun.polyvsdk.vo.PolyvMatchSRTVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 字幕对外工具类
 */
public class PolyvSRT {
    private static final String TAG = PolyvSRT.class.getSimpleName();
    /**
     * 是否开启字幕功能
     */
    private boolean isOpenSRT = false;

    private PolyvVideoView polyvVideoView;

    /**
     * Video whose tracks are loaded and shown; only resetProperty sets it, and the loaders compare
     * its vid to drop results that belong to an older video.
     */
    private PolyvVideoVO videoVO = null;
    private IPolyvOnVideoSRTListener onVideoSRTListener = null;
    private IPolyvOnVideoSRTPreparedListener onVideoSRTPreparedListener = null;

    /**
     * 采用线程池处理异步事件
     */
    private ExecutorService executorService;
    /**
     * 当前显示的字幕
     */
    private PolyvSRTVO srtVO = null;
    /**
     * Position-keyed cues for bilingual display; in double mode each timer tick assigns a fresh
     * map.
     */
    private Map<String, List<PolyvSRTItemVO>> srtDoubleMap = new HashMap<>();
    /**
     * 是否支持双语模式
     */
    private boolean openDoubleEnable = false;
    /**
     * Cleared when changeSRT gets an unknown key and set again when a known key is chosen; while
     * it is false, each tick that passes the playback checks posts null.
     */
    private boolean isShowSrt = true;
    /**
     * 缓存读取的字幕，key为字幕标题，切换字幕时使用
     */
    private Map<String, PolyvSRTItemList> srtListMap = null;

    /**
     * Null when not running; start cancels the previous timer before creating a new one.
     */
    private Timer timer = null;

    /**
     * Main-thread handler; every listener callback is posted through it because the timer and the
     * loader run on other threads.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public PolyvSRT(PolyvVideoView polyvVideoView) {
        this.polyvVideoView = polyvVideoView;
        // One worker thread, so loads run one at a time in the order they were submitted.
        executorService = Executors.newSingleThreadExecutor();
    }

    public void start() {
        // Cancelling first means repeated start calls never leave two timers ticking.
        stop();

        // No timer is started without a video, when the video has no tracks, or when the player
        // settings disable subtitles, so start only has an effect once a video has been set by a
        // load method or resetProperty.
        if (videoVO == null
                || videoVO.getVideoSRTList().isEmpty()
                || !videoVO.getPlayer().isSubtitlesEnabled()) {//判断是否需要加载字幕
            return;
        }

        timer = new Timer();
        // Runs at once and then every 1000 ms on the Timer's own thread; each tick reads the
        // latest field values, so a track change shows up within a second.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final PolyvVideoView videoView = polyvVideoView;
                // While subtitles are off, or the video is not ready or not playing, a tick posts
                // nothing and the listener keeps whatever it last received.
                if (!isOpenSRT
                        || videoView == null
                        || !videoView.isInPlaybackState()
                        || !videoView.isPlaying()) {
                    return;
                }

                // With no selected track, or with hiding after a failed change, the tick posts
                // null so the listener can clear its display; because this check comes first,
                // double mode also needs a selected track.
                if (srtVO == null
                        || srtVO.getSRTItemList() == null
                        || !isShowSrt) {
                    callOnVideoSRTListener((List<PolyvSRTItemVO>) null);
                    return;
                }

                // Bilingual output needs the mode switch, at least two matched tracks and a loaded
                // title map; otherwise only the selected track is searched.
                int MatchSize = videoVO.getMatchSRTS().size();
                if (openDoubleEnable && MatchSize >= 2 && srtListMap != null) {
                    srtDoubleMap = new HashMap<>();
                    for (PolyvMatchSRTVO matchSRT : videoVO.getMatchSRTS()) {
                        // A new map is filled on every tick, so a delivered map is not changed
                        // afterwards. A title with no loaded list gives null for that
                        // position.
                        srtDoubleMap.put(matchSRT.getPosition(), PolyvSRTUtil.binarySearchList(srtListMap.get(matchSRT.getTitle()), videoView.getCurrentPosition()));
                    }
                    callOnVideoSRTListener(srtDoubleMap);
                } else {
                    // Gives every cue that covers the position, or null when the position falls in
                    // a gap between cues.
                    List<PolyvSRTItemVO> srtItemVOList = PolyvSRTUtil.binarySearchList(srtVO.getSRTItemList(), videoView.getCurrentPosition());
                    callOnVideoSRTListener(srtItemVOList);
                }
            }
        }, 0, 1000);
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 加载本地字幕
     */
    public void loadLocalSRT(PolyvVideoVO videoVO) {
        // A null video is ignored without clearing the previous state, whereas loadNetSRT always
        // resets.
        if (videoVO == null)
            return;

        // The reset comes before the empty check, so a video without tracks still clears the old
        // cues and title map.
        resetProperty(videoVO);

        if (videoVO.getVideoSRTList().isEmpty()) {
            return;
        }

        executorService.execute(new LoadLocalSRTRunnable(videoVO));
    }

    /**
     * 加载字幕
     *
     * @param videoVO 目前视频
     */
    public void loadNetSRT(@NonNull PolyvVideoVO videoVO) {
        resetProperty(videoVO);

        if (videoVO.getVideoSRTList().isEmpty())
            return;

        executorService.execute(new LoadNetSRTRunnable(videoVO));
    }

    /**
     * 切换字幕
     *
     * @return 是否显示成功
     */
    public boolean changeSRT(@NonNull String key) {
        // An empty key only clears the selection: it returns true and leaves isShowSrt as it was.
        if (TextUtils.isEmpty(key)) {
            srtVO = null;
            return true;
        }

        // A known key builds a new holder over the cached list, so switching needs no reload; any
        // other key, including one asked for before loading has finished, hides subtitles and
        // returns false.
        if (srtListMap != null && !srtListMap.isEmpty() && srtListMap.containsKey(key)) {
            isShowSrt = true;
            srtVO = new PolyvSRTVO();
            srtVO.setKey(key);
            srtVO.setSRTItemList(srtListMap.get(key));
            return true;
        }
        isShowSrt = false;
        srtVO = null;
        return false;
    }

    /**
     * 获取当前的key
     */
    @Nullable
    public String getCurrSRTKey() {
        if (srtVO == null) {
            // Returns an empty string, not null, when nothing is selected.
            return "";
        }
        return srtVO.getKey();
    }

    /**
     * Reads each track from the files saved for this video's vid in the extra resource directory.
     */
    private class LoadLocalSRTRunnable implements Runnable {
        private final PolyvVideoVO videoVO;

        LoadLocalSRTRunnable(@NonNull PolyvVideoVO videoVO) {
            this.videoVO = videoVO;
        }

        @Override
        public void run() {
            Map<String, PolyvSRTItemList> srtListMap = new LinkedHashMap<>();
            for (com.easefun.polyvsdk.vo.PolyvSRTItemVO srtItemVO : videoVO.getVideoSRTList()) {
                String url = srtItemVO.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Keeps the last path segment together with its slash, so x/y/zh.srt gives
                // /zh.srt, which is the name looked up for this vid.
                String fileName = url.substring(url.lastIndexOf("/"));
                File file = PolyvDownloadDirUtil.getFileFromExtraResourceDir(videoVO.getVid(), fileName);
                if (file == null) {
                    continue;
                }

                PolyvSRTItemList srtItemList;
                // A track that fails to parse is logged and skipped, and the other tracks still
                // load.
                try {
                    srtItemList = PolyvSRTReader.readFromFile(file.getAbsolutePath());
                } catch (Exception e) {
                    Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
                    continue;
                }

                // If the owner's video was reset or changed during the read, the runnable stops
                // without publishing the map or notifying, so an old load cannot replace a newer
                // video's tracks.
                if (PolyvSRT.this.videoVO == null || !PolyvSRT.this.videoVO.getVid().equals(videoVO.getVid())) {
                    return;
                }

                // The LinkedHashMap keeps insertion order; a repeated title replaces the earlier
                // value but keeps its first position.
                srtListMap.put(srtItemVO.getTitle(), srtItemList);
            }
            // The first title that was read successfully becomes the default track.
            if (!srtListMap.isEmpty()) {
                String key = srtListMap.keySet().toArray()[0].toString();
                srtVO = new PolyvSRTVO();
                srtVO.setKey(key);
                srtVO.setSRTItemList(srtListMap.get(key));
            }
            // The map is published even when empty, so the prepared listener still fires for a
            // video whose files were all missing.
            PolyvSRT.this.srtListMap = srtListMap;
            callOnVideoSRTPreparedListener();
        }
    }

    /**
     * Same flow as the local loader, but it parses straight from each URL and skips read failures
     * without logging them.
     */
    private class LoadNetSRTRunnable implements Runnable {
        private final PolyvVideoVO videoVO;

        LoadNetSRTRunnable(@NonNull PolyvVideoVO videoVO) {
            this.videoVO = videoVO;
        }

        @Override
        public void run() {
            Map<String, PolyvSRTItemList> srtListMap = new LinkedHashMap<>();
            for (com.easefun.polyvsdk.vo.PolyvSRTItemVO srtItemVO : videoVO.getVideoSRTList()) {
                if (TextUtils.isEmpty(srtItemVO.getUrl())) {
                    continue;
                }

                PolyvSRTItemList srtItemList;
                try {
                    srtItemList = PolyvSRTReader.readFromUrl(srtItemVO.getUrl());
                } catch (Exception e) {
                    continue;
                }

                if (PolyvSRT.this.videoVO == null || !PolyvSRT.this.videoVO.getVid().equals(videoVO.getVid())) {
                    return;
                }

                srtListMap.put(srtItemVO.getTitle(), srtItemList);
            }
            if (!srtListMap.isEmpty()) {
                String key = srtListMap.keySet().toArray()[0].toString();
                srtVO = new PolyvSRTVO();
                srtVO.setKey(key);
                srtVO.setSRTItemList(srtListMap.get(key));
            }
            PolyvSRT.this.srtListMap = srtListMap;
            callOnVideoSRTPreparedListener();
        }
    }

    public void setOpenSRT(boolean openSRT) {
        isOpenSRT = openSRT;
    }

    /**
     * 开关双语模式
     */
    public void changeSRTMode(boolean isSingle) {
        // Passing true selects single-track output; the timer picks up the change on its next
        // tick.
        openDoubleEnable = !isSingle;
    }

    public void setOnVideoSRTListener(IPolyvOnVideoSRTListener l) {
        onVideoSRTListener = l;
    }

    public void setOnVideoSRTPreparedListener(IPolyvOnVideoSRTPreparedListener l) {
        onVideoSRTPreparedListener = l;
    }

    public void destroy() {
        stop();

        // Clearing videoVO also makes a load that is still running stop at its vid check.
        resetProperty(null);

        if (executorService != null) {
            // shutdown lets a queued or running load finish but accepts no new ones.
            executorService.shutdown();
            executorService = null;
        }

        polyvVideoView = null;
        onVideoSRTListener = null;
        onVideoSRTPreparedListener = null;
    }

    /**
     * Cues and titles stay null until a loader publishes new ones.
     */
    public void resetProperty(PolyvVideoVO videoVO) {
        this.videoVO = videoVO;
        srtVO = null;
        srtListMap = null;
    }

    private void callOnVideoSRTListener(@Nullable final List<PolyvSRTItemVO> subTitleItemList) {
        // The check is repeated inside the posted runnable because destroy may clear the listener
        // before the runnable runs.
        if (onVideoSRTListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSRTListener != null) {
                        // Each tick makes two callbacks: first the first cue alone (null for a
                        // null or empty list), then the whole list.
                        onVideoSRTListener.onVideoSRT(subTitleItemList == null || subTitleItemList.size() == 0 ? null : subTitleItemList.get(0));
                        onVideoSRTListener.onVideoSRT(subTitleItemList);
                    }
                }
            });
        }
    }

    private void callOnVideoSRTListener(@Nullable final Map<String, List<PolyvSRTItemVO>> subTitleItemMap) {
        if (onVideoSRTListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSRTListener != null) {
                        onVideoSRTListener.onVideoSRTWithDouble(subTitleItemMap);
                    }
                }
            });
        }
    }

    private void callOnVideoSRTPreparedListener() {
        if (onVideoSRTPreparedListener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onVideoSRTPreparedListener != null) {
                        onVideoSRTPreparedListener.onVideoSRTPrepared();
                        // videoVO is read when this runs on the main thread, so it is the owner's
                        // current video, which may be newer than the loaded one or null after
                        // destroy.
                        onVideoSRTPreparedListener.onVideoSRTPrepared(videoVO);
                    }
                }
            });
        }
    }
}
