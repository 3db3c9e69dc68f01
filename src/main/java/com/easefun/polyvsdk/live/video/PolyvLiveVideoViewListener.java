/*
 * Collects the callback interfaces a live video view uses to report events, each with a single or
 * paired method. Player callbacks pass plain values (percentages, codes, sizes) instead of a
 * player object, while live-session callbacks pass channel data such as advertisement matter,
 * cover image URLs and marquee data. Most methods carry @MainThread, marking them as expected on
 * the UI thread; the no-live, playback and marquee callbacks have no such mark.
 */
package com.easefun.polyvsdk.live.video;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;
import com.easefun.polyvsdk.live.vo.PolyvLiveMarqueeVo;

/**
 * Only a namespace: it declares no methods of its own, so nothing implements it directly;
 * implementations pick the nested interfaces they need.
 */
public interface PolyvLiveVideoViewListener {
    // ----------------------------------------------------- 一些回调

    /**
     * 播放器缓冲的监听，返回当前已缓冲的百分比，用于更新缓冲进度条
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(tv.danmaku.ijk.media.player.IMediaPlayer, int)
     */
    interface OnBufferingUpdateListener {
        /**
         * percent is the share of media buffered so far, suited to a progress bar's secondary
         * value.
         */
        @MainThread
        void onBufferingUpdate(int percent);
    }

    /**
     * 播放器开始播放的监听
     */
    interface OnVideoPlayListener {
        @MainThread
        void onPlay();
    }

    /**
     * 播放器已暂停播放的监听
     */
    interface OnVideoPauseListener {
        @MainThread
        void onPause();
    }

    /**
     * 播放出错的监听
     */
    interface OnVideoPlayErrorListener {
        /**
         * errorReason is marked non-null, so implementations may read it without checking.
         */
        @MainThread
        void onVideoPlayError(@NonNull PolyvLivePlayErrorReason errorReason);
    }

    /**
     * 视频播放完成的监听
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener#onCompletion(tv.danmaku.ijk.media.player.IMediaPlayer)
     */
    interface OnCompletionListener {
        @MainThread
        void onCompletion();
    }

    /**
     * 播放器准备完毕的监听
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener#onPrepared(tv.danmaku.ijk.media.player.IMediaPlayer)
     */
    interface OnPreparedListener {
        @MainThread
        void onPrepared();
    }

    /**
     * 播放错误的监听
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener#onError(tv.danmaku.ijk.media.player.IMediaPlayer, int, int)
     */
    interface OnErrorListener {
        @MainThread
        void onError();
    }

    /**
     * 播放信息回调
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener#onInfo(tv.danmaku.ijk.media.player.IMediaPlayer, int, int)
     */
    interface OnInfoListener {
        /**
         * what names the info event and extra carries its detail value, both passed through as
         * integers.
         */
        @MainThread
        void onInfo(int what, int extra);
    }

    /**
     * 播放器<code>seek</code>完成的监听
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnSeekCompleteListener#onSeekComplete(tv.danmaku.ijk.media.player.IMediaPlayer)
     */
    interface OnSeekCompleteListener {
        @MainThread
        void onSeekComplete();
    }

    /**
     * 播放器尺寸大小变化的监听
     *
     * @see tv.danmaku.ijk.media.player.IMediaPlayer.OnVideoSizeChangedListener#onVideoSizeChanged(tv.danmaku.ijk.media.player.IMediaPlayer, int, int, int, int)
     */
    interface OnVideoSizeChangedListener {
        /**
         * sar_num/sar_den is the sample aspect ratio; for example 1/1 means square pixels, so
         * width and height alone give the shape.
         */
        @MainThread
        void onVideoSizeChanged(int width, int height, int sar_num, int sar_den);
    }

    /**
     * 广告结束消息
     */
    interface OnAdvertisementOutListener {
        /**
         * Both onOut and onClick receive the advertisement matter that ended or was tapped.
         */
        @MainThread
        void onOut(@NonNull PolyvLiveChannelVO.ADMatter endAdMater);

        @MainThread
        void onClick(@NonNull PolyvLiveChannelVO.ADMatter endAdMater);
    }

    /**
     * 广告倒计时消息
     */
    interface OnAdvertisementCountDownListener {
        /**
         * remaining is the countdown value still left; onEnd follows with the ad matter that
         * finished.
         */
        @MainThread
        void onCountDown(int remaining);

        @MainThread
        void onEnd(@NonNull PolyvLiveChannelVO.ADMatter endAdMater);
    }

    /**
     * 封面图片退出的通知
     */
    interface OnCoverImageOutListener {
        /**
         * imageURL is always given; linkURL may be null when the cover has no link, so check
         * before opening it.
         */
        @MainThread
        void onOut(@NonNull String imageURL, @Nullable String linkURL);
    }


    /**
     * 辅线video播放结束
     */
    interface OnAuxiliaryPlayEndListener {
        @MainThread
        void onEnd(boolean end);
    }

    /**
     * 等待播放类型
     */
    interface OnWillPlayWaittingListener {
        @MainThread
        void onWillPlayWaitting(boolean waittingType);
    }

    interface OnRemindCallbackListener {
        @MainThread
        void callback();
    }

    interface OnNoLiveAtPresentListener {
        void onNoLiveAtPresent();
    }

    interface OnNoLivePlaybackListener {
        void onNoLivePlayback(String channelId, String vid, String chatroomId, boolean isVod);
    }

    interface OnGetMarqueeVoListener {
        void onGetMarqueeVo(PolyvLiveMarqueeVo polyvLiveMarqueeVo);
    }

    // touch timeline

    /**
     * 双击屏幕右边偏下
     */
    interface OnGestureRightDownListener {
        /**
         * Every tap-style gesture callback reports doubleClick and playing, the second giving the
         * playback state when the gesture happened.
         */
        @MainThread
        void callback(boolean doubleClick, boolean playing);
    }

    interface OnGestureRightUpListener {
        @MainThread
        void callback(boolean doubleClick, boolean playing);
    }

    /**
     * 双击屏幕屏幕中间
     */
    interface OnGestureClickListener {
        @MainThread
        void callback(boolean doubleClick, boolean playing);
    }

    /**
     * 向右滑
     */
    interface OnGestureSwipeRightListener {
        /**
         * The swipe callbacks report swipeRight and swipBeginIsRight; the left-swipe listener
         * shares this exact signature.
         */
        @MainThread
        void callback(boolean swipeRight, boolean swipBeginIsRight);
    }

    /**
     * 向左滑
     */
    interface OnGestureSwipeLeftListener {
        @MainThread
        void callback(boolean swipeRight, boolean swipBeginIsRight);
    }

    /**
     * 双击屏幕左边偏下
     */
    interface OnGestureLeftDownListener {
        @MainThread
        void callback(boolean doubleClick, boolean playing);
    }

    interface OnGestureLeftUpListener {
        @MainThread
        void callback(boolean doubleClick, boolean playing);
    }
}
