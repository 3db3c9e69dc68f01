package com.easefun.polyvsdk.live.chat;

/**
 * ppt加载错误的回调，在主线程调用
 */
public interface PolyvLivePPTLoadErrorListener {
    /**
     * @param failTips 错误描述
     * @param code     错误码，见 PolyvLiveConstants
     */
    void onError(String failTips, int code);
}
