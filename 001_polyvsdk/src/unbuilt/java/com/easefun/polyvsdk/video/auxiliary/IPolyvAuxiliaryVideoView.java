package com.easefun.polyvsdk.video.auxiliary;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.MediaController;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * 辅助视频
 */
public interface IPolyvAuxiliaryVideoView extends MediaController.MediaPlayerControl {

    /**
     * 传入要展示的辅助视频
     */
    void setData(PolyvVideoVO videoVO);

    /**
     * 播放下一个视频
     */
    void playNext();

    /**
     * 播放下一个视频
     *
     * @param isTease 是否加载片尾
     */
    void playNext(boolean isTease);

    /**
     * 播放下个视频
     *
     * @param isPause 执行完后是否暂停，false播放，true暂停
     * @param isTease 是否加载片尾
     */
    void playNext(boolean isPause, boolean isTease);

    /**
     * 加载暂停广告
     */
    void runPauseAdvert();

    /**
     * 隐藏停止时的视图
     */
    void hide();

    /**
     * 设置开启提醒
     *
     * @param canRemind  true为开启提醒，false为关闭提醒
     * @param remindTime 提醒播放的秒数
     */
    void setOpenRemind(boolean canRemind, int remindTime);

    /**
     * 设置是否开启片尾
     */
    void setOpenTeaser(boolean openTeaser);

    /**
     * 设置是否允许广告
     */
    void setOpenAd(boolean openAd);

    /**
     * 设置播放器loading指示器
     */
    void setPlayerBufferingIndicator(@NonNull View bufferingIndicator);

    /**
     * 暂停、销毁player
     */
    void release();

    /**
     * 销毁辅助视频
     */
    void destroy();

    /**
     * 设置加载超时时间，单位秒
     */
    void setLoadTimeoutSecond(int timeout);

    /**
     * 设置自定义片尾
     */
    boolean setCustomTeaser(String teaser, int duration);

    /**
     * 跳过辅助视频前贴或后贴广告
     */
    void skipAdvertise();
}
