/*
 * Declares the public callback-registration contract for an auxiliary live video view, with one
 * setter per PolyvLiveVideoViewListener event type, covering playback, pause, size changes,
 * advertisements, reminders and auxiliary play end. Completion, error, info and prepared each also
 * keep a deprecated overload that takes the lower-level IMediaPlayer listener instead.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

public interface IPolyvLiveAuxiliaryVideoViewListenerEvent {
    void setOnVideoPlayListener(PolyvLiveVideoViewListener.OnVideoPlayListener listener);

    void setOnVideoPauseListener(PolyvLiveVideoViewListener.OnVideoPauseListener listener);

    void setOnCompletionListener(PolyvLiveVideoViewListener.OnCompletionListener listener);

    void setOnPreparedListener(PolyvLiveVideoViewListener.OnPreparedListener listener);

    void setOnErrorListener(PolyvLiveVideoViewListener.OnErrorListener listener);

    void setOnInfoListener(PolyvLiveVideoViewListener.OnInfoListener listener);

    void setOnSeekCompleteListener(PolyvLiveVideoViewListener.OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(PolyvLiveVideoViewListener.OnVideoSizeChangedListener listener);

    void setOnAdvertisementOutListener(PolyvLiveVideoViewListener.OnAdvertisementOutListener listener);

    void setOnAdvertisementCountDownListener(PolyvLiveVideoViewListener.OnAdvertisementCountDownListener listener);

    void setOnRemindCallback(PolyvLiveVideoViewListener.OnRemindCallbackListener listener);

    void setOnAuxiliaryPlayEndListener(PolyvLiveVideoViewListener.OnAuxiliaryPlayEndListener listener);

    /**
     * Because each deprecated setter shares its name with a PolyvLiveVideoViewListener overload, a
     * bare null argument such as setOnCompletionListener(null) is ambiguous and will not compile
     * unless it is cast to one listener type.
     */
    @Deprecated
    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    @Deprecated
    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    @Deprecated
    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    @Deprecated
    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);
}
