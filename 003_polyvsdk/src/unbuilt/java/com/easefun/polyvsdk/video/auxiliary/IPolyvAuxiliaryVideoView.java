/*
 * Public contract for an auxiliary video view. It receives PolyvVideoVO data and lets callers
 * switch reminders, teasers and ads on or off. Because it extends
 * MediaController.MediaPlayerControl, implementations also provide the standard start, pause, seek
 * and position methods.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.MediaController;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public interface IPolyvAuxiliaryVideoView extends MediaController.MediaPlayerControl {

    /**
     * 设置视频数据
     */
    void setData(PolyvVideoVO data);

    /**
     * 播放下一个
     */
    void playNext();

    /**
     * 执行暂停广告
     */
    void runPauseAdvert();

    /**
     * 隐藏辅助播放View
     */
    void hide();

    /**
     * 设置是否开启VideoView提醒事件
     *
     * @param remindTime 提醒时间
     */
    void setOpenRemind(boolean isOpen, int remindTime);

    /**
     * 设置是否开启片头
     */
    void setOpenTeaser(boolean isOpen);

    /**
     * 设置是否开启广告
     *
     * @param isOpen 是否开启
     */
    void setOpenAd(boolean isOpen);

    /**
     * 设置缓冲指示器
     */
    void setPlayerBufferingIndicator(@NonNull View view);

    /**
     * Unlike release(boolean) on the ijk view interface, this release takes no flag.
     */
    void release();

    void destroy();
}
