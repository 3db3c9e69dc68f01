/*
 * Declares the setters through which a caller hooks into a live video view's events, each listener
 * type coming from PolyvLiveVideoViewListener. The setters fall into three groups: player events
 * (buffering percentage, play, pause, play error, completion, prepared, error, info, seek
 * complete, size change), live-session events (advertisement end and countdown, cover image exit,
 * waiting, nothing live now, no-live playback, marquee data), and touch gestures (double taps in
 * screen regions, left and right swipes, centre taps). Every method is a void setter taking a
 * single listener.
 */
package com.easefun.polyvsdk.live.video;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * Completion, prepared, error and info each have two overloads: the current one takes this
 * package's listener, whose callbacks carry plain values such as the info what/extra codes, and
 * the deprecated one takes the listener type nested in the underlying player's IMediaPlayer
 * interface. Every gesture setter takes a callback of the same shape, two booleans, so one handler
 * design covers all regions and swipes.
 */
public interface IPolyvLiveListenerRegistry {

    /**
     * 注册播放器缓冲的监听，返回当前已缓冲的百分比，用于更新缓冲进度条
     */
    void setOnBufferingUpdateListener(final PolyvLiveVideoViewListener.OnBufferingUpdateListener onBufferingUpdateListener);

    /**
     * 注册播放器播放的监听，用于更新状态信息
     */
    void setOnVideoPlayListener(final PolyvLiveVideoViewListener.OnVideoPlayListener onVideoPlayListener);

    /**
     * 注册播放器暂停播放的监听，用于更新状态信息
     */
    void setOnVideoPauseListener(final PolyvLiveVideoViewListener.OnVideoPauseListener onVideoPauseListener);

    /**
     * 注册播放出错的监听
     */
    void setOnVideoPlayErrorListener(final PolyvLiveVideoViewListener.OnVideoPlayErrorListener onVideoPlayErrorListener);

    /**
     * 注册视频播放完成的监听
     */
    void setOnCompletionListener(final PolyvLiveVideoViewListener.OnCompletionListener onCompletionListener);

    /**
     * 注册视频播放完成的监听
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener);

    /**
     * 注册视频准备完毕的监听
     */
    void setOnPreparedListener(final PolyvLiveVideoViewListener.OnPreparedListener onPreparedListener);

    /**
     * 注册视频准备完毕的监听
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener);

    /**
     * 注册视频播放错误的监听
     */
    void setOnErrorListener(final PolyvLiveVideoViewListener.OnErrorListener onErrorListener);

    /**
     * 注册视频播放错误的监听
     */
    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener);

    /**
     * 注册播放信息回调
     */
    void setOnInfoListener(final PolyvLiveVideoViewListener.OnInfoListener onInfoListener);

    /**
     * 注册播放信息回调
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener);

    /**
     * 注册播放器<code>seek</code>完成的监听
     */
    void setOnSeekCompleteListener(final PolyvLiveVideoViewListener.OnSeekCompleteListener onSeekCompleteListener);

    /**
     * 注册播放器尺寸大小变化的监听
     */
    void setOnVideoSizeChangedListener(final PolyvLiveVideoViewListener.OnVideoSizeChangedListener onVideoSizeChangedListener);

    /**
     * 注册退出广告时候的监听
     */
    void setOnAdvertisementOutListener(final PolyvLiveVideoViewListener.OnAdvertisementOutListener onAdvertisementOutListener);

    /**
     * 注册执行广告倒计时的监听
     */
    void setOnAdvertisementCountDownListener(final PolyvLiveVideoViewListener.OnAdvertisementCountDownListener onAdvertisementCountDownListener);

    /**
     * 注册封面图片退出的监听
     */
    void setOnCoverImageOutListener(final PolyvLiveVideoViewListener.OnCoverImageOutListener onCoverImageOutListener);

    /**
     * 注册等待播放的监听
     */
    void setOnWillPlayWaittingListener(final PolyvLiveVideoViewListener.OnWillPlayWaittingListener onWillPlayWaittingListener);

    /**
     * 注册未开播时的监听
     */
    void setOnNoLiveAtPresentListener(final PolyvLiveVideoViewListener.OnNoLiveAtPresentListener onNoLiveAtPresentListener);

    /**
     * 注册未开播时回放的监听
     */
    void setOnNoLivePlaybackListener(final PolyvLiveVideoViewListener.OnNoLivePlaybackListener onNoLivePlaybackListener);

    /**
     * 注册获取跑马灯信息的监听
     */
    void setOnGetMarqueeVoListener(final PolyvLiveVideoViewListener.OnGetMarqueeVoListener onGetMarqueeVoListener);

    // touch timeline

    /**
     * 双击屏幕右边偏上
     */
    void setOnGestureRightUpListener(final PolyvLiveVideoViewListener.OnGestureRightUpListener onGestureRightUpListener);

    /**
     * 双击屏幕右边偏下
     */
    void setOnGestureRightDownListener(final PolyvLiveVideoViewListener.OnGestureRightDownListener onGestureRightDownListener);

    /**
     * 向右滑
     */
    void setOnGestureSwipeRightListener(final PolyvLiveVideoViewListener.OnGestureSwipeRightListener onGestureSwipeRightListener);

    /**
     * 向左滑
     */
    void setOnGestureSwipeLeftListener(final PolyvLiveVideoViewListener.OnGestureSwipeLeftListener onGestureSwipeLeftListener);

    /**
     * 双击屏幕左边偏下
     */
    void setOnGestureLeftDownListener(final PolyvLiveVideoViewListener.OnGestureLeftDownListener onGestureLeftDownListener);

    /**
     * 双击屏幕左边偏上
     */
    void setOnGestureLeftUpListener(final PolyvLiveVideoViewListener.OnGestureLeftUpListener onGestureLeftUpListener);

    /**
     * 双击屏幕屏幕中间
     */
    void setOnGestureClickListener(final PolyvLiveVideoViewListener.OnGestureClickListener onGestureClickListener);

}
