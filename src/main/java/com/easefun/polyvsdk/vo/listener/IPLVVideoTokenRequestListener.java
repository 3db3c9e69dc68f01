package com.easefun.polyvsdk.vo.listener;

import android.support.annotation.WorkerThread;

import com.easefun.polyvsdk.vo.PolyvVideoVO;

/**
 * token请求监听器（业务层实现）
 */
public interface IPLVVideoTokenRequestListener {
    /**
     * 必须在非主线程实现
     */
    @WorkerThread
    String onRequestToken(PolyvVideoVO videoVO, String userId, String playsafe, String scopeParam);
}
