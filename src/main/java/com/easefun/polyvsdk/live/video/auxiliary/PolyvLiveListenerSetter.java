/*
 * Registration points for the callbacks an auxiliary live video view raises: playback events,
 * advert display, click and countdown events, reminder timing and the end of auxiliary play, each
 * taking a PolyvLiveVideoViewListener type.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

public interface PolyvLiveListenerSetter {

    /**
     * 设置开始播放回调
     * @param onVideoPlayListener
     */
    void setOnVideoPlayListener(PolyvLiveVideoViewListener.OnVideoPlayListener onVideoPlayListener);

    /**
     * 设置暂停播放回调
     * @param onVideoPauseListener
     */
    void setOnVideoPauseListener(PolyvLiveVideoViewListener.OnVideoPauseListener onVideoPauseListener);

    /**
     * 设置播放完成的监听器
     * @param onCompletionListener
     */
    void setOnCompletionListener(PolyvLiveVideoViewListener.OnCompletionListener onCompletionListener);

    /**
     * 注册播放器准备播放时的回调
     * @param onPreparedListener
     */
    void setOnPreparedListener(PolyvLiveVideoViewListener.OnPreparedListener onPreparedListener);

    /**
     * 注册监听播放发生错误的回调
     * @param onErrorListener
     */
    void setOnErrorListener(PolyvLiveVideoViewListener.OnErrorListener onErrorListener);

    /**
     * 注册监听播放器缓冲事件的回调
     * @param onInfoListener
     */
    void setOnInfoListener(PolyvLiveVideoViewListener.OnInfoListener onInfoListener);

    /**
     * 注册监听Seek操作完成时的回调
     * @param onSeekCompleteListener
     */
    void setOnSeekCompleteListener(PolyvLiveVideoViewListener.OnSeekCompleteListener onSeekCompleteListener);

    /**
     * 注册监听视频尺寸信息发生变更时的回调
     * @param onVideoSizeChangedListener
     */
    void setOnVideoSizeChangedListener(PolyvLiveVideoViewListener.OnVideoSizeChangedListener
                                           onVideoSizeChangedListener);

    /**
     * 注册监听广告点击退出事件的回调
     * @param onAdvertisementOutListener
     */
    void setOnAdvertisementOutListener(PolyvLiveVideoViewListener.OnAdvertisementOutListener
                                           onAdvertisementOutListener);

    /**
     * 注册监听广告倒计时事件的回调
     * @param onAdvertisementCountDownListener
     */
    void setOnAdvertisementCountDownListener(PolyvLiveVideoViewListener.OnAdvertisementCountDownListener
                                                 onAdvertisementCountDownListener);

    /**
     * 注册监听提醒时间到时的回调
     * @param onRemindCallbackListener
     */
    void setOnRemindCallback(PolyvLiveVideoViewListener.OnRemindCallbackListener onRemindCallbackListener);

    /**
     * 注册监听辅助播放视频的结束播放回调
     * @param onAuxiliaryPlayEndListener
     */
    void setOnAuxiliaryPlayEndListener(PolyvLiveVideoViewListener.OnAuxiliaryPlayEndListener onAuxiliaryPlayEndListener);

    /**
     * These overloads take raw IMediaPlayer listeners. PolyvLiveAuxiliaryVideoView gives these
     * signatures empty bodies and installs its own player listeners through its base class, which
     * pass events on through the PolyvLiveVideoViewListener callbacks above, so callers register
     * those instead.
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    /**
     * In PolyvLiveAuxiliaryVideoView, info events are passed on through callOnInfoListener before
     * the view toggles its own buffering indicator.
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * There, the prepared callback runs only after the view has started playback and is skipped
     * when that start fails.
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

}
