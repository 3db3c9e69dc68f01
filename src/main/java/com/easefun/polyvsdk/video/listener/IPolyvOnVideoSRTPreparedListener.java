/*
 * Abstract listener whose two empty callbacks signal that video info is ready. Only the overload
 * taking PolyvVideoVO carries that data.
 */
package com.easefun.polyvsdk.video.listener;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

public abstract class IPolyvOnVideoSRTPreparedListener {

    /**
     * 底层完成视频信息准备，可以拿到当前播放视频的信息是否有字幕的信息
     * @deprecated 此回调方法就参数中才包含字幕信息，请使用含有参数的该方法
     */
    @Deprecated
    public void onVideoSRTPrepared() {

    }

    /**
     * 底层完成视频信息准备，可以拿到当前播放视频的信息，判断是否有字幕信息
     */
    public void onVideoSRTPrepared(PolyvVideoVO polyvVideoVO) {
    }

}
