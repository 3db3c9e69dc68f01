package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 广告倒计时的回调
 */
public interface IPolyvOnAdvertisementCountDownListener {
    /**
     * 广告停止播放
     */
    @MainThread
    void onEnd();

    /**
     * 给get请求加的参数
     *
     * @param url
     */
    void advertText(String url);

    /**
     * 广告时间进行中
     *
     * @param second 剩余时间（秒数）
     */
    @MainThread
    void onCountDown(int second);

    /**
     * 跳过广告按钮显示
     *
     * @param isOpenLink  是否可以点击广告区域打开一个网页链接
     * @param link        点击广告区域打开的网页链接
     */
    @MainThread
    void onSkipButtonShow(boolean isOpenLink, String link);
}
