/*
 * Declares the controls of a view that plays a channel's advert on its own. It adds advert data,
 * reminder and advert switches, a buffering indicator and release calls to the standard
 * MediaPlayerControl set, and setData is meant to come before playNext.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.MediaController;

import com.easefun.polyvsdk.live.vo.PolyvLiveChannelVO;

public interface IPolyvLiveAuxiliaryVideoView extends MediaController.MediaPlayerControl {

    /**
     * 设置播放数据，相当于视频数据
     *
     * @param channelVO 播放数据
     */
    void setData(PolyvLiveChannelVO channelVO);

    /**
     * 设置播放数据，相当于视频数据
     *
     * @param channelVO 播放数据
     * @param adStartPosition 播放广告的起始播放时间
     */
    void setData(PolyvLiveChannelVO channelVO, int adStartPosition);

    void playNext();

    void runPauseAdvert();

    /**
     * 隐藏播放器
     */
    void hide();

    void setPlayId(String playId);

    void setOpenRemind(boolean openRemind, int remindTime);

    void setOpenAd(boolean openAd);

    void setPlayerBufferingIndicator(@NonNull View bufferingIndicator);

    /**
     * In PolyvLiveAuxiliaryVideoView this is true from playNext until finishAuxiliaryPlay ends the
     * advert play.
     */
    boolean isRunning();

    void release();

    void destroy();

}
