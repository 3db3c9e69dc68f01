/*
 * Declares the setters through which callers subscribe to an auxiliary video view's events. These
 * cover playback lifecycle (prepared, completion, error, info, seek complete, size change),
 * advertisement countdown, events and end, teaser countdown and end, reminders, play/pause and
 * auxiliary play end. Several events have two overloads: a newer listener type and an older one
 * marked @Deprecated. For completion, prepared, error and info, the older form takes the matching
 * ijk IMediaPlayer listener. For advertisement end and advertisement events, the older form takes
 * the unsuffixed IPolyv listener.
 */
package com.easefun.polyvsdk.video.auxiliary;

import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAuxiliaryPlayEndListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnRemindCallbackListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * No method has a default body, so an implementer must supply every setter, including each
 * deprecated overload.
 */
public interface IPolyvAuxiliaryVideoViewListenerEvent {
    /**
     * 设置当主线播放播放、暂停时被调用的监听器
     */
    void setOnPlayPauseListener(IPolyvOnPlayPauseListener listener);

    void setOnCompletionListener(IPolyvOnCompletionListener2 listener);

    void setOnPreparedListener(IPolyvOnPreparedListener2 listener);

    void setOnErrorListener(IPolyvOnErrorListener2 listener);

    void setOnInfoListener(IPolyvOnInfoListener2 listener);

    /**
     * The seek-complete and size-change setters are declared only in their suffixed listener form,
     * with no ijk overload.
     */
    void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 listener);

    void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 listener);

    /**
     * 设置广告结束时回调的监听器
     */
    @Deprecated
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener listener);

    /**
     * 设置广告结束时回调的监听器
     */
    void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 listener);

    /**
     * 设置广告倒计时回调监听器
     */
    void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener listener);

    /**
     * 设置广告事件监听器
     */
    @Deprecated
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener listener);

    /**
     * 设置广告事件监听器
     */
    void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 listener);

    /**
     * The reminder setter, named setOnRemindCallback rather than following the setOn...Listener
     * pattern of its neighbours, takes a single IPolyvOnRemindCallbackListener.
     */
    void setOnRemindCallback(IPolyvOnRemindCallbackListener listener);

    /**
     * 设置片头结束时回调的监听器
     */
    void setOnTeaserOutListener(IPolyvOnTeaserOutListener listener);

    /**
     * 设置片头倒计时回调监听器
     */
    void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener listener);

    /**
     * 设置播放完成监听器
     */
    void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener listener);

    /**
     * 设置播放完成时回调的监听器
     *
     * @see #setOnCompletionListener(IPolyvOnCompletionListener2)
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    /**
     * 设置播放器出现错误时回调的监听器
     *
     * @see #setOnErrorListener(IPolyvOnErrorListener2)
     */
    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    /**
     * 设置播放器其他信息监听
     *
     * @see #setOnInfoListener(IPolyvOnInfoListener2)
     */
    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * 设置播放器准备完成时回调的监听器
     *
     * @see #setOnPreparedListener(IPolyvOnPreparedListener2)
     */
    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

}
