package com.easefun.polyvsdk.rtmp.core.video;

import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnCallbackSessionIdListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnCameraChangeListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnDisconnectionListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnErrorListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnLivingStartSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnOpenCameraSuccessListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnPreparedListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnPublishFailListener;
import com.easefun.polyvsdk.rtmp.core.video.listener.IPolyvRTMPOnTakePictureListener;

/**
 * <p>PolyvRTMPView相关监听回调事件定义</p>
 * <p>定义回调接口的set方法</p>
 */
public interface IPolyvRTMPViewListenerEvent {
    /**
     * 设置{@link IPolyvRTMPOnPreparedListener}
     * @param listener
     */
    void setOnPreparedListener(IPolyvRTMPOnPreparedListener listener);

    /**
     * 设置{@link IPolyvRTMPOnErrorListener}
     * @param listener
     */
    void setOnErrorListener(IPolyvRTMPOnErrorListener listener);

    /**
     * 设置{@link IPolyvRTMPOnOpenCameraSuccessListener}
     * @param listener
     */
    void setOnOpenCameraSuccessListener(IPolyvRTMPOnOpenCameraSuccessListener listener);

    /**
     * 设置{@link IPolyvRTMPOnCameraChangeListener}
     * @param listener
     */
    void setOnCameraChangeListener(IPolyvRTMPOnCameraChangeListener listener);

    /**
     * 设置{@link IPolyvRTMPOnLivingStartSuccessListener}
     * @param listener
     */
    void setOnLivingStartSuccessListener(IPolyvRTMPOnLivingStartSuccessListener listener);

    /**
     * 设置{@link IPolyvRTMPOnDisconnectionListener}
     * @param listener
     */
    void setOnDisconnectionListener(IPolyvRTMPOnDisconnectionListener listener);
    /**
     * 设置{@link IPolyvRTMPOnPublishFailListener}
     * @param listener
     */
    void setOnPublishFailListener(IPolyvRTMPOnPublishFailListener listener);

    /**
     * 设置{@link IPolyvRTMPOnTakePictureListener}
     * @param listener 拍照监听器
     */
    void setOnTakePictureListener(IPolyvRTMPOnTakePictureListener listener);

    /**
     * 设置{@link IPolyvRTMPOnCallbackSessionIdListener}
     * @param listener 获取回话id监听器
     */
    void setOnCallbackSessionIdListener(IPolyvRTMPOnCallbackSessionIdListener listener);

}
