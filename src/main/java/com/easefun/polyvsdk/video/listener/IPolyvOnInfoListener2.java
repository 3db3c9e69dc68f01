package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;

/**
 * 播放过程出现警告/信息的事件监听器
 */
public interface IPolyvOnInfoListener2 {
    /**
     * 播放过程出现警告/信息的回调
     *
     * @param what  信息类别
     * @param extra 额外信息
     * @return 是否已处理
     */
    @MainThread
    boolean onInfo(int what, int extra);
}
