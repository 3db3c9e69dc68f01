/*
 * Plays a video's pre-roll ads, an optional teaser, pause ads and post-roll ads through one state
 * machine that moves from STATE_INIT through STATE_BEFORE_AD, STATE_TEASER and STATE_AFTER_AD to
 * STATE_END. setData resets the sequence, and playNext enters it. playBeforeAdvert and
 * playAfterAdvert each advance an index into the ad list that getAdMatterList picks from the
 * innermost matching category. Image entries go to listeners and run a one-second countdown on
 * handler2, while video entries are loaded on the main looper through loadUri. When a countdown
 * runs out, or the player completes or fails, playAdvertByState calls the current step again until
 * each phase ends with a before-end or after-end callback.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.easefun.polyvsdk.PolyvSDKUtil;
import com.easefun.polyvsdk.vo.PolyvADMatterVO;
import com.easefun.polyvsdk.vo.PolyvVideoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 辅助播放器：适用于贴片（片前广告、暂停广告、片尾广告、预告片）
 * <ul>
 *  <li/>自带播放控件{@link PolyvAuxiliaryIjkWidget}
 *  <li/>播放主视频前播放广告、预告片
 *  <li/>播放主视频暂停时播放广告
 *  <li/>播放主视频结束后播放广告
 * </ul>
 */
public class PolyvAuxiliaryVideoView extends PolyvAuxiliaryVideoViewListenerEvent implements
        IPolyvAuxiliaryVideoView {
    /**
     * Used as the log tag for the error messages in this class.
     */
    private static final String TAG = PolyvAuxiliaryVideoView.class.toString();

    /**
     * Set by initPlayer and cleared by destroy.
     */
    private Context context = null;
    // PolyvVideoVO，每次数据被替换后，重新从第一个片前广告开始播放
    private PolyvVideoVO videoVO = null;
    // 辅助播放器缓冲指示器
    private View bufferingIndicator = null;
    // 是否开启片头片尾提醒的功能
    private boolean openRemind = false;
    // 片头片尾提醒时间（秒）
    private int remindSecond = 0;
    // 是否是最后一个贴片
    private boolean lastAdvert = false;
    // 是否已经显示提醒
    private boolean remindShown = false;
    // 是否开启预告片的功能
    private boolean openTeaser = false;
    // 是否开启广告的功能
    private boolean openAd = false;
    // 是否暂停
    private volatile boolean paused = false;
    // 等待在主线程中设置播放地址的任务
    private FutureTask<Boolean> pendingLoad = null;
    // 片前广告列表中当前广告的位置
    private int beforeAdIndex = -1;
    // 片尾广告列表中当前广告的位置
    private int afterAdIndex = -1;
    // 正在播放的片前视频广告的位置
    private int beforeAdPosition = 0;
    // 正在播放的片尾视频广告的位置
    private int afterAdPosition = 0;
    // 广告倒计时剩余时间（秒）
    private int remindCountDown = 0;
    // 预告片倒计时剩余时间（秒）
    private int teaserCountDown = 0;

    // 运行状态
    private int state = STATE_INIT;
    /**
     * The numeric order matters: playNext and playBeforeAdvert compare states with < and <=, so
     * INIT < BEFORE_AD < TEASER < AFTER_AD < END must hold if states are added or renumbered.
     */
    private static final int STATE_INIT = 1;
    private static final int STATE_BEFORE_AD = 2;
    private static final int STATE_TEASER = 3;
    private static final int STATE_AFTER_AD = 4;
    private static final int STATE_END = 5;

    /**
     * The two countdowns use separate message codes, so release, completion and error can drop
     * each one from handler2's queue independently.
     */
    private static final int MSG_REMIND_COUNT_DOWN = 1;
    private static final int MSG_TEASER_COUNT_DOWN = 2;
    /**
     * 计时器更新，每秒一次
     * <ul>
     *  <li/>暂停时延后计时
     *  <li/>剩余时间不超过提醒时间时提醒一次
     *  <li/>倒计时结束后根据当前状态播放下一个贴片
     * </ul>
     */
    private Handler handler2 = new Handler(Looper.getMainLooper()) {
        // Each tick decrements one counter and reposts itself one second later. While paused, the
        // same message is reposted without touching the counter, so the countdown freezes instead
        // of ending.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // 广告计时发送的消息
            case MSG_REMIND_COUNT_DOWN:
                if (paused) {
                    handler2.sendEmptyMessageDelayed(MSG_REMIND_COUNT_DOWN, 1000);
                    return;
                }
                // 剩余时间不超过提醒时间时提醒一次
                if (remindSecond > 0 && remindCountDown <= remindSecond && openRemind && lastAdvert && !remindShown) {
                    // Setting the flag before the callback makes the reminder fire once per
                    // setData. It fires only on the last advert: with remindSecond 5 and a
                    // 15-second ad, it fires on the tick where remindCountDown has fallen to 5.
                    remindShown = true;
                    callOnRemindCallbackListener();
                }
                // Trace for timeSize 3: startRemindCountDown reports 3, the immediate tick reports
                // 3 and stores 2, the next ticks report 2 and 1, and at 0, about three seconds
                // after the start, the end callback runs and the chain moves on.
                if (remindCountDown > 0) {
                    callOnAdvertisementCountDownListenerCountDown(remindCountDown);
                    --remindCountDown;
                    handler2.sendEmptyMessageDelayed(MSG_REMIND_COUNT_DOWN, 1000);
                } else {
                    // 播放结束
                    callOnAdvertisementCountDownListenerEnd();
                    // Re-enters the step for the current state, which takes the next ad or ends
                    // the phase.
                    playAdvertByState();
                }
                break;
            // 预告片计时发送的消息
            case MSG_TEASER_COUNT_DOWN:
                if (paused) {
                    handler2.sendEmptyMessageDelayed(MSG_TEASER_COUNT_DOWN, 1000);
                    return;
                }
                // 剩余时间不超过提醒时间时提醒一次
                if (remindSecond > 0 && teaserCountDown <= remindSecond && openRemind && !remindShown) {
                    // No lastAdvert check is needed here, because playBeforeAdvert sets lastAdvert
                    // to true whenever it enters the teaser.
                    remindShown = true;
                    callOnRemindCallbackListener();
                }
                // The teaser has no per-second callback; listeners only hear when it ends.
                if (teaserCountDown > 0) {
                    --teaserCountDown;
                    handler2.sendEmptyMessageDelayed(MSG_TEASER_COUNT_DOWN, 1000);
                } else {
                    // 播放结束
                    callOnTeaserCountDownListener();
                    // In STATE_TEASER, playAdvertByState calls playBeforeAdvert. That call skips
                    // the ad branch (state > BEFORE_AD) and the teaser branch (state not <
                    // TEASER), so it ends the before phase.
                    playAdvertByState();
                }
                break;
            default:
                break;
            }
        }
    };

    // ============= IPolyvAuxiliaryVideoView接口 =============

    /**
     * 设置视频数据结构
     * @param polyvVideoVO 视频数据结构
     */
    @Override
    public void setData(PolyvVideoVO polyvVideoVO) {
        // Indices go back to -1 so that the first increment in each play step selects entry 0.
        // Returning to STATE_INIT makes the next playNext start again from the first pre-roll.
        videoVO = polyvVideoVO;
        state = STATE_INIT;
        remindSecond = remindSecond < 0 ? 0 : remindSecond;
        remindShown = false;
        beforeAdIndex = -1;
        afterAdIndex = -1;
    }

    /**
     * 根据当前状态判断出下一个应该播放广告
     */
    @Override
    public void playNext() {
        // 在主线程中显示辅助播放器
        handler2.post(new Runnable() {
            // Visibility changes are posted to the main looper because Android views may only be
            // changed on that thread.
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
        // END only repeats the after-end callback. INIT and BEFORE_AD continue the before phase.
        // TEASER means the before phase is done, so it goes to the post-roll, as AFTER_AD does.
        if (state == STATE_END) {
            endAfterAdvert();
        } else if (state < STATE_TEASER) {
            playBeforeAdvert();
        } else {
            playAfterAdvert();
        }
    }

    /**
     * 根据当前状态运行相关的操作（片前、片尾广告相关操作）
     */
    private void playAdvertByState() {
        // Driven by countdown end, completion, error and a failed start. INIT and END fall to
        // default, so late events after the chain has ended do nothing.
        switch (state) {
        case STATE_BEFORE_AD:
            playBeforeAdvert();
            break;
        case STATE_TEASER:
            playBeforeAdvert();
            break;
        case STATE_AFTER_AD:
            playAfterAdvert();
            break;
        default:
            break;
        }
    }

    /**
     * 播放片前广告
     * <p/>
     * 依次播放片前广告，之后播放预告片，全部结束后回调片前结束
     */
    private void playBeforeAdvert() {
        // With no data, the before phase ends at once, so the caller still gets its before-end
        // callback.
        if (videoVO == null) {
            Log.e(TAG, "before action polyvVideoVO is null");
            endBeforeAdvert();
            return;
        }

        // 释放播放器
        release();
        // 清空播放地址
        clearUri();
        handler2.post(new Runnable() {
            @Override
            public void run() {
                setRender(2);
            }
        });

        // Key "1" holds pre-roll entries, as key "2" does for pause and "3" for post-roll. The
        // state <= BEFORE_AD test keeps pre-rolls from replaying once the teaser stage has been
        // reached.
        List<PolyvADMatterVO> adMatterList;
        // 只在片前广告阶段之前或之中播放片前广告
        if (state <= STATE_BEFORE_AD && !videoVO.getAdMatterMap().isEmpty() && openAd && videoVO.getAdMatterMap().containsKey("1")) {
            // 根据播放不同分类的片前广告，取出对应的广告列表
            adMatterList = getAdMatterList(videoVO, "1");
            // The list is empty when no level of the video's category path has an entry; the code
            // then falls through to the teaser.
            if (!adMatterList.isEmpty()) {
                // 广告列表
                int adCount = adMatterList.size();
                // 让广告列表广告的位置往下走
                beforeAdIndex += 1;
                // With two ads, successive calls select index 0 and then 1. The third call makes
                // the index 2, fails adCount > 2 and falls through to the teaser.
                if (adCount > beforeAdIndex) {
                    // 状态切换到播放广告
                    state = STATE_BEFORE_AD;
                    // 不显示预告片或未开启预告片功能，且是最后一个广告时，该广告需要提醒
                    lastAdvert = (videoVO.getTeaserShow() == 0 || !openTeaser) && beforeAdIndex == adCount - 1;
                    PolyvADMatterVO polyvADMatterVO = adMatterList.get(beforeAdIndex);
                    // 取出广告对象中的连接
                    String adMatterUrl = polyvADMatterVO.getMatterUrl();
                    // 判断广告是图片格式
                    if (PolyvSDKUtil.isImageUrl(adMatterUrl)) {
                        // 判断广告回调是否是注册监听
                        if(hasOnAdvertisementOutListener()) {
                        	//如果本地在播放视频时  需要对播放的视频进行停止
                            if (isPlaying()) {
                                // The view's own player is stopped so that a previous video ad
                                // does not keep playing while the listener shows the image; the
                                // countdown then decides when to move on.
                                stopPlayback();
                            }
                            // 如果不是视频，设置广告的回调
                            callOnAdvertisementOutListenerOut(polyvADMatterVO);
                            // 控制提醒的倒计时
                            startRemindCountDown(polyvADMatterVO.getTimeSize());
                        } else {
                            // 没有广告监听时跳过该广告
                        	playBeforeAdvert();
                        }
                        // An image with no listener is skipped by recursing. Each call advances
                        // beforeAdIndex, so the recursion stops once the list runs out, and its
                        // depth equals the number of consecutive skipped entries.
                        return;
                    } else if (PolyvSDKUtil.isVideoUrl(adMatterUrl)) {
                        // The index is kept so that onPrepared and onTouchEvent can look up this
                        // same entry. Its countdown starts only in onPrepared, after the video is
                        // ready.
                        beforeAdPosition = beforeAdIndex;
                        // 显示缓冲
                        setPlayerBufferingViewVisibility(View.VISIBLE);
                        // 开始播放广告视频
                        setVideoURIFromSelf(adMatterUrl);
                        // Nothing more happens here; the next step comes from completion, error or
                        // the countdown started in onPrepared.
                        return;
                    } else {
                        // 如果是不支持的格式则递归调用自己
                    	playBeforeAdvert();
                        return;
                    }
                }
            }
        }
        // 片前广告已结束或不存在
        if (state < STATE_BEFORE_AD) {
            // When there are no pre-rolls, the state is moved to BEFORE_AD so that the teaser test
            // below can raise it to TEASER.
            state = STATE_BEFORE_AD;
        }
        // An image teaser with no listener, or a teaser URL that is neither image nor video, falls
        // through and ends the before phase at once.
        if (state < STATE_TEASER && videoVO.getTeaserShow() != 0 && openTeaser) {
            state = STATE_TEASER;
            // teaser是最后一个了
            lastAdvert = true;
            if (PolyvSDKUtil.isImageUrl(videoVO.getTeaserUrl())) {
                if(hasOnTeaserOutListener()) {
                    if (isPlaying()) {
                        stopPlayback();
                    }
                    callOnTeaserOutListener(videoVO.getTeaserUrl());
                    // The teaser time is counted in the same one-second ticks as ads.
                    startTeaserCountDown(videoVO.getTeaserTime());
                    return;
                }
            } else if (PolyvSDKUtil.isVideoUrl(videoVO.getTeaserUrl())) {
                // 显示缓冲
                setPlayerBufferingViewVisibility(View.VISIBLE);
                setVideoURIFromSelf(videoVO.getTeaserUrl());
                return;
            }
        }
        // 片前阶段结束
        state = STATE_TEASER;
        // After this, state is TEASER, so the next playNext goes to the post-roll phase.
        endBeforeAdvert();
    }

    /**
     * （暂停方法中）主动运行暂停广告
     *
     * <p> 只回调图片格式的暂停广告
     */
    @Override
    public void runPauseAdvert() {
        // Without data there is no pause ad, and no callback is made.
        if (videoVO == null) {
            return;
        }
        // 播放广告，判断是否有广告
        if (!videoVO.getAdMatterMap().isEmpty() && openAd && videoVO.getAdMatterMap().containsKey("2")) {
        	// 获取暂停广告的信息
            ArrayList<PolyvADMatterVO> adMatterList = getAdMatterList(videoVO, "2");
            if (!adMatterList.isEmpty()) {
            	// 获取暂停广告的地址
                PolyvADMatterVO polyvADMatterVO = adMatterList.get(0);
                // Only the first matched entry is used, and only when it is an image. No countdown
                // runs and the state does not change.
                if (PolyvSDKUtil.isImageUrl(polyvADMatterVO.getMatterUrl())) {
                    callOnAdvertisementOutListenerOut(polyvADMatterVO);
                }
            }
        }
    }

    /**
     * 结束广告时，隐藏辅助播放器
     */
    @Override
    public void hide() {
        // release also removes both countdown messages, so a hidden view does not advance the
        // chain on a later tick.
        release();
        handler2.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * 播放片尾广告
     * <p/>
     * 依次播放片尾广告，全部结束后回调片尾结束
     */
    private void playAfterAdvert() {
        // With no data, the after phase ends at once, so the caller still gets its after-end
        // callback.
        if (videoVO == null) {
            Log.e(TAG, "after action polyvVideoVO is null");
            endAfterAdvert();
            return;
        }

        // 释放播放器
        release();
        // 清空播放地址状态
        clearUri();
        handler2.post(new Runnable() {
            @Override
            public void run() {
                setRender(2);
            }
        });

        List<PolyvADMatterVO> adMatterList;
        // 判断是否有广告，是否有后贴片
        if (state <= STATE_AFTER_AD && !videoVO.getAdMatterMap().isEmpty() && openAd && videoVO.getAdMatterMap().containsKey("3")) {
            // Key "3" holds post-roll entries. Once state is END, the state <= AFTER_AD test fails
            // and no more post-rolls play until setData resets it.
            adMatterList = getAdMatterList(videoVO, "3");
            if (!adMatterList.isEmpty()) {
                int adCount = adMatterList.size();
                // Starts from -1 after setData, so the first call selects entry 0.
                afterAdIndex += 1;
                if (adCount > afterAdIndex) {
                    state = STATE_AFTER_AD;
                    PolyvADMatterVO polyvADMatterVO = adMatterList.get(afterAdIndex);
                    // 判断是否视频
                    String adMatterUrl = polyvADMatterVO.getMatterUrl();
                    if (PolyvSDKUtil.isImageUrl(adMatterUrl)) {
                        if(hasOnAdvertisementOutListener()) {
                            if (isPlaying()) {
                                stopPlayback();
                            }
                            callOnAdvertisementOutListenerOut(polyvADMatterVO);
                            startRemindCountDown(polyvADMatterVO.getTimeSize());
                        } else {
                            // An image with no listener is skipped the same way as in the pre-roll
                            // phase; each call advances afterAdIndex.
                            playAfterAdvert();
                        }
                        return;
                    } else if (PolyvSDKUtil.isVideoUrl(adMatterUrl)) {
                        // The index is kept for onPrepared and onTouchEvent, as in the pre-roll
                        // branch.
                        afterAdPosition = afterAdIndex;
                    	// 显示缓冲
                        setPlayerBufferingViewVisibility(View.VISIBLE);
                        setVideoURIFromSelf(adMatterUrl);
                        return;
                    } else {
                        playAfterAdvert();
                        return;
                    }
                } else {
                    // Once the list is used up, the last video ad, if still playing, is stopped
                    // before the phase ends.
                    if (isPlaying()) {
                        stopPlayback();
                    }
                }
            }
        }
        // From here, playNext only repeats endAfterAdvert until setData resets the state.
        state = STATE_END;
        endAfterAdvert();
    }

    /**
     * 开始广告的时间倒计时
     */
    private void startRemindCountDown(int timeSize) {
        // The first value is reported at once. Old messages are removed first because every tick
        // reposts itself, and two live chains would count down twice as fast and advance the chain
        // twice.
        remindCountDown = timeSize;
        callOnAdvertisementCountDownListenerCountDown(remindCountDown);
        // 删除队列中指定类型的消息
        handler2.removeMessages(MSG_REMIND_COUNT_DOWN);
        // 立即发送消息
        handler2.sendEmptyMessage(MSG_REMIND_COUNT_DOWN);
    }

    /**
     * 开始预告片时间倒计时
     */
    private void startTeaserCountDown(int teaserTime) {
        // As with ads, removing queued messages keeps a single teaser countdown running; unlike
        // ads, no starting value is reported.
        teaserCountDown = teaserTime;
        // 删除队列中指定类型的消息
        handler2.removeMessages(MSG_TEASER_COUNT_DOWN);
        // 立即发送消息
        handler2.sendEmptyMessage(MSG_TEASER_COUNT_DOWN);
    }

    /**
     * 结束片前广告
     */
    private void endBeforeAdvert() {
        // remindShown is passed on so the caller knows whether a reminder was already shown during
        // the before phase.
        setPlayerBufferingViewVisibility(View.GONE);
        handler2.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        callOnAuxiliaryPlayEndListenerBeforeEnd(remindShown);
    }

    /**
     * 结束片后广告
     */
    private void endAfterAdvert() {
        // Hides the buffering view and this view before telling listeners that the post-roll phase
        // is over.
        setPlayerBufferingViewVisibility(View.GONE);
        handler2.post(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        });
        callOnAuxiliaryPlayEndListenerAfterEnd();
    }

    /**
     * 返回符合当前要求的广告匹配列表，如果在最内层分类没有匹配的广告，再依次向上一层层找
     * @param polyvVideoVO  视频数据结构
     * @param matchkey 广告类型：片前\暂停\片后
     * @return 返回跟当前的播放类型匹配的集合
     */
    @NonNull
    private ArrayList<PolyvADMatterVO> getAdMatterList(@NonNull PolyvVideoVO polyvVideoVO, String matchkey) {
    	// 获取该类型的所有广告
        List<PolyvADMatterVO> adMatterVOs = polyvVideoVO.getAdMatterMap().get(matchkey);
        // 获取视频所在的分类路径
        List<Long> videoLabelList = polyvVideoVO.getCataTreeList();
        // 分类路径的副本
        List<Long> videoLabel = new ArrayList<Long>(videoLabelList.size());
        // The path is copied so that the reverse below does not reorder the list held by the video
        // data.
        for (Long key : videoLabelList) {
            videoLabel.add(key);
        }
        // 倒序排列，从最内层分类开始匹配
        Collections.reverse(videoLabel);
        // 返回跟当前分类匹配的广告，当前分类没有时再逐层往父分类匹配
        ArrayList<PolyvADMatterVO> adMatterList = new ArrayList<PolyvADMatterVO>();
        // Example: path [1, 5, 9] is reversed to [9, 5, 1]. If no entry has category 9 but two
        // have 5, both are returned in map order and level 1 is never checked. If no level
        // matches, the list is empty.
        for (Long label : videoLabel) {
            for (PolyvADMatterVO adMatterVO : adMatterVOs) {
            	 // 在某一层中找到符合的分类
                if (adMatterVO.getCataId() == label.longValue()) {
                    adMatterList.add(adMatterVO);
                }
            }
            if (!adMatterList.isEmpty()) {
                break;
            }
        }
        return adMatterList;
    }

    /**
     * 改变缓冲视图的可视属性
     * @param visibility 可视属性
     */
    private void setPlayerBufferingViewVisibility(final int visibility) {
        // The outer check avoids posting needlessly. The inner check is needed because destroy can
        // clear the field before the posted task runs.
        if (bufferingIndicator != null) {
            handler2.post(new Runnable() {
                @Override
                public void run() {
                    if (bufferingIndicator != null) {
                        bufferingIndicator.setVisibility(visibility);
                    }
                }
            });
        }
    }

    /**
     * 是否开启片头片尾提醒的功能
     * @param isOpenRemind 是否开启开关
     * @param second       片头片尾提醒时间（秒）
     */
    @Override
    public void setOpenRemind(boolean isOpenRemind, int second) {
        // Negative values become 0, and a value of 0 turns reminders off because both countdown
        // branches require remindSecond > 0.
        openRemind = isOpenRemind;
        remindSecond = second < 0 ? 0 : second;
    }

    /**
     * 是否开启预告片的功能
     * @param isOpenTeaser 是否开启开关
     */
    @Override
    public void setOpenTeaser(boolean isOpenTeaser) {
        openTeaser = isOpenTeaser;
    }

    /**
     * 是否开启广告功能
     * @param isOpenAd 是否开启开关
     */
    @Override
    public void setOpenAd(boolean isOpenAd) {
        openAd = isOpenAd;
    }

    /**
     * 设置视频缓冲视图
     * @param indicator 缓冲视图
     */
    @Override
    public void setPlayerBufferingIndicator(@NonNull View indicator) {
        bufferingIndicator = indicator;
    }

    /**
     * 设置播放路径
     * @param path 播放地址
     */
    @Override
    public void setVideoPath(@NonNull String path) {
        // The path is parsed and handled like any URI, so the internal listeners get installed.
        setVideoURI(Uri.parse(path));
    }

    /**
     * 设置播放地址
     * @param uri 播放地址
     */
    @Override
    public void setVideoURI(@NonNull Uri uri) {
        // Public URIs follow the same route as ad URLs, so the completion, error and prepared
        // handling of the ad chain applies to them too.
        setVideoURIFromSelf(uri);
    }

    /**
     * 设置视频URL
     * @param videoUrl 视频地址
     */
    private void setVideoURIFromSelf(@NonNull String videoUrl) {
        setVideoURIFromSelf(Uri.parse(videoUrl));
    }

    /**
     * 设置视频URL
     * @param uri 播放地址
     */
    private void setVideoURIFromSelf(@NonNull Uri uri) {
    	// 设置监听
        super.setOnCompletionListener(completionListener2);
        // super is called because this class's own overrides of these setters do nothing. The
        // internal listeners are installed again on every load.
        super.setOnPreparedListener(preparedListener2);
        super.setOnErrorListener(errorListener2);
        super.setOnInfoListener(infoListener2);
        loadUri(uri);
    }

    /**
     * 保证播放地址在UI线程中被设
     * @param uri 播放地址
     */
    private void loadUri(final Uri uri) {
        // Cancelling first means that when loads are requested in quick succession, only the
        // latest URI is set.
        cancelPendingLoad();
        // 回调有返回值的
        pendingLoad = new FutureTask<Boolean>(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Calls the parent directly, because this class's setVideoURI would come back
                // through loadUri.
                PolyvAuxiliaryVideoView.super.setVideoURI(uri);
                return true;
            }
        });
        // 在主线程中执行
        handler2.post(pendingLoad);
    }

    /**
     * 取消等待动作
     */
    private void cancelPendingLoad() {
        // Order of checks: no task, a finished task or a cancelled task is just cleared.
        // cancel(true) succeeds if the task has not run yet. Otherwise the code waits up to 5
        // seconds for it. Any exception from the wait is logged, and the field is cleared in every
        // case.
        if (pendingLoad == null) {
            return;
        }
        // 判断是否执行完了
        if (pendingLoad.isDone()) {
            pendingLoad = null;
            return;
        }
        // 判断是否被取消了
        if (pendingLoad.isCancelled()) {
            pendingLoad = null;
            return;
        }
        // 尝试取消这个操作
        if(pendingLoad.cancel(true)) {
            pendingLoad = null;
            return;
        }
        // cancel fail
        try {
            // 等待5秒
            pendingLoad.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.e(TAG, PolyvSDKUtil.getExceptionFullMessage(e, -1));
        }
        pendingLoad = null;
    }

    /**
     * 开始播放视频
     */
    @Override
    public void start() {
        // paused is cleared even when the start fails, so frozen countdowns resume ticking.
        tryStartPlayback();
        paused = false;
    }

    /**
     * @return 是否可以播放
     */
    private boolean tryStartPlayback() {
        // 判断当前是否在播放的状态下
        if (isInPlaybackStateForwarding()) {
        	// 开始播放
            try {
                // A failed start is treated like a failed item: the chain moves to the next ad or
                // ends the phase, and false tells onPrepared not to start a countdown.
                super.start();
            } catch (Exception e) {
                playAdvertByState();
                return false;
            }
            callOnPlayPauseListenerPlay();
            return true;
        }
        return false;
    }

    /**
     * 暂停播放视频
     */
    @Override
    public void pause() {
        // Setting paused freezes both countdowns in handler2 until start clears it.
        super.pause();
        paused = true;
        callOnPlayPauseListenerPause();
    }

    /**
     * While a video ad plays, a touch reports the ad at the stored position. Teaser touches are
     * not reported, and false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// 判断是否处于可播放状态
        if (isInPlaybackStateForwarding()) {
            switch (state) {
            case STATE_BEFORE_AD:
                callOnAdvertisementEventListenerClick(getAdMatterList(videoVO, "1").get(beforeAdPosition));
                break;
            case STATE_AFTER_AD:
                callOnAdvertisementEventListenerClick(getAdMatterList(videoVO, "3").get(afterAdPosition));
                break;
            default:
                break;
            }
        }
        return false;
    }

    // ======= override IjkVideoView ===============
    /**
     * 不再提供此方法
     * @param l listener
     * @deprecated 不再提供此方法
     */
    @Override
    @Deprecated
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {

    }

    /**
     * 不再提供此方法
     * @param l listener
     * @deprecated 不再提供此方法
     */
    @Override
    @Deprecated
    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {

    }

    /**
     * 不再提供此方法
     * @param l listener
     * @deprecated 不再提供此方法
     */
    @Override
    @Deprecated
    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {

    }

    /**
     * 不再提供此方法
     * @param l listener
     * @deprecated 不再提供此方法
     */
    @Override
    @Deprecated
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {

    }

    /**
     * 不再提供此方法
     * @return null
     * @deprecated 不再提供此方法
     */
    @Override
    @Deprecated
    public IMediaPlayer getMediaPlayer() {
        // Internal code reaches the real player through super.getMediaPlayer(); callers of this
        // method always get null.
        return null;
    }

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        // Releasing with true also clears the parent's target play state.
        release(true);
    }

    /**
     * 释放播放器
     * @param cleartargetstate true=清除播放状态 false=不清除
     */
    @Override
    public void release(boolean cleartargetstate) {
        // Countdown messages are dropped after the parent release so a pending tick cannot start
        // the next item. handler2 is set by a field initializer, so it is null if release runs
        // during the superclass constructor.
        super.release(cleartargetstate);
        if (handler2 != null) {
            handler2.removeMessages(MSG_TEASER_COUNT_DOWN);
            handler2.removeMessages(MSG_REMIND_COUNT_DOWN);
        }
    }

    /**
     * 销毁所有数据
     */
    @Override
    public void destroy() {
        // After destroy, state is INIT with no data, so a playNext before a new setData ends the
        // before phase at once.
        release();
        clearListener();
        context = null;
        videoVO = null;
        bufferingIndicator = null;
        state = STATE_INIT;
        // Pairs with native_profileBegin in initPlayer.
        IjkMediaPlayer.native_profileEnd();
    }

    // ============= 构造方法 =============

    public PolyvAuxiliaryVideoView(Context context) {
        // Chains to the three-argument constructor with no attributes.
        this(context, null);
    }

    /**
     * Chains with a default style attribute of 0.
     */
    public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 在该构造方法中创建实现{@link IPolyvAuxiliaryIjkVideoView}接口的播放器实体，并与该类关联
     */
    public PolyvAuxiliaryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The widget is built from the same attributes, linked back to this view, added as its
        // child and then passed to initPlayer as the player.
        super(context, attrs, defStyleAttr);
        PolyvAuxiliaryIjkWidget widget = new PolyvAuxiliaryIjkWidget(context, attrs, defStyleAttr);
        widget.setAuxiliaryVideoView(this);
        addView(widget);
        initPlayer(context, widget);
    }

    /**
     * 初始化播放器配置
     *
     * @param context              上下文
     * @param ijkVideoView         播放器实体
     */
    private void initPlayer(Context context, IPolyvAuxiliaryIjkVideoView ijkVideoView) {
        // The player is attached and its render set before the native libraries are loaded.
        this.context = context;
        initIPolyvAdvertIjkVideoView(ijkVideoView);
        setRender(2);

        // The native libraries are loaded before profiling begins.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
    }

    // ============= 监听器们 =============

    private IMediaPlayer.OnPreparedListener preparedListener2 = new IMediaPlayer.OnPreparedListener() {
        // Seek and size listeners go on the real player here because it exists only once it is
        // prepared. If the start fails, no countdown or show callback runs, because the failure
        // path has already advanced the chain.
        @Override
        public void onPrepared(IMediaPlayer mp) {
            PolyvAuxiliaryVideoView.super.getMediaPlayer().setOnSeekCompleteListener(seekCompleteListener2);
            PolyvAuxiliaryVideoView.super.getMediaPlayer().setOnVideoSizeChangedListener(videoSizeChangedListener2);

            setPlayerBufferingViewVisibility(View.GONE);

            boolean willSeek = tryStartPlayback();
            if (!willSeek) {
                return;
            }
            if (state == STATE_BEFORE_AD) {
                PolyvADMatterVO polyvADMatterVO = getAdMatterList(videoVO, "1").get(beforeAdPosition);
                startRemindCountDown(polyvADMatterVO.getTimeSize());
                callOnAdvertisementEventListenerShow(polyvADMatterVO);
            } else if (state == STATE_TEASER) {
                startTeaserCountDown(videoVO.getTeaserTime());
            } else if (state == STATE_AFTER_AD) {
                PolyvADMatterVO polyvADMatterVO = getAdMatterList(videoVO, "3").get(afterAdPosition);
                startRemindCountDown(polyvADMatterVO.getTimeSize());
                callOnAdvertisementEventListenerShow(polyvADMatterVO);
            }
            callOnPreparedListener();
        }
    };

    /**
     * 仅处理片头片尾广告看监听器
     */
    private IMediaPlayer.OnCompletionListener completionListener2 = new IMediaPlayer.OnCompletionListener() {
        // Both countdowns are cleared so that the timer of the finished item cannot advance the
        // chain a second time after playAdvertByState does.
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // 删除队列中指定类型的消息
            handler2.removeMessages(MSG_REMIND_COUNT_DOWN);
            handler2.removeMessages(MSG_TEASER_COUNT_DOWN);
            callOnAdvertisementCountDownListenerEnd();
            callOnCompletionListener();
            playAdvertByState();
        }
    };

    /**
     * 仅处理片头片尾播放时的异常监听器
     * <p/>
     * 处理同completionListener2
     */
    private IMediaPlayer.OnErrorListener errorListener2 = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            // Handled like completion: timers are cleared and the chain moves on, so one broken ad
            // does not stop the sequence.
            Log.e(TAG, String.format("frameworkErr=%d, implErr=%d", what, extra));
            callOnErrorListener();
            handler2.removeMessages(MSG_REMIND_COUNT_DOWN);
            handler2.removeMessages(MSG_TEASER_COUNT_DOWN);
            // The countdown end is reported only for ads, since the teaser never reports countdown
            // values.
            if (state == STATE_BEFORE_AD || state == STATE_AFTER_AD) {
                callOnAdvertisementCountDownListenerEnd();
            }
            playAdvertByState();
            // Returning true marks the error as handled.
            return true;
        }
    };

    /**
     * 仅处理片头片尾信息看监听器
     */
    private IMediaPlayer.OnInfoListener infoListener2 = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Buffering start and end events from the player toggle the indicator set by
            // setPlayerBufferingIndicator.
            callOnInfoListener(what, extra);
            if (PolyvAuxiliaryVideoView.super.getMediaPlayer() != null) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    setPlayerBufferingViewVisibility(View.VISIBLE);
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    setPlayerBufferingViewVisibility(View.GONE);
                }
            }
            return true;
        }
    };

    /**
     * Forwards seek completion to listeners; registered in onPrepared.
     */
    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener2 = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            callOnSeekCompleteListener();
        }
    };

    /**
     * Forwards size changes, including the sample aspect ratio, to listeners; registered in
     * onPrepared.
     */
    private IMediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener2 = new IMediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            callOnVideoSizeChangedListener(width, height, sar_num, sar_den);
        }
    };
}
