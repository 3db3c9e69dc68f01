package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.NonNull;
import android.view.View;

import com.easefun.polyvrtmp.PublishClient;

/**
 * <p>PolyvRTMPView相关操作的接口类</p>
 * <p>定义相关操作属性的get/set方法</p>
 */
public interface IPolyvRTMPView {

    /**
     * 设置视频比特率
     */
    @Deprecated
    void setVbitrate_kbps(int vbitrate_kbps);

    /**
     * 视频帧数
     */
    @Deprecated
    void setVFPS(int vFPS);

    /**
     * 视频宽度
     */
    @Deprecated
    void setVWIDTH(int vWIDTH);

    /**
     * 关键帧间距
     */
    @Deprecated
    void setVGOP(int vGOP);

    /**
     * 获取视频比特率
     */
    @Deprecated
    int getVbitrate_kbps();

    /**
     * 获取视频比特率
     */
    int getVbitrateKBPS();

    /**
     * 获取视频帧数
     */
    int getVFPS();

    /**
     * 获取视频宽度
     */
    int getVWIDTH();

    /**
     * 获取视频高度
     */
    int getVHEIGHT();

    /**
     * 获取视频gop（关键帧间距）
     */
    int getVGOP();

    /**
     * 获取直播的回话id
     * @return
     */
    String getSessionId();

    /**
     * 在推流前设置视频参数
     * @param width 宽度
     * @param height 高度
     */
    void setConfiguration(int width, int height);

    /**
     * 关闭/打开 前/后置 摄像头
     */
    void toggleFrontBackCamera();

    /**
     * 设置自定义摄像头。
     * @see #isBackCamera()
     */
    void switchCamera();

    /**
     * 当前是否是后置摄像头。
     *
     * @return true 后置摄像头，false 前置摄像头
     */
    boolean isBackCamera();

    /**
     * 截屏
     * @param path 绝对路径
     */
    @Deprecated
    void capture(String path);

    /**
     * 截屏
     */
    @Deprecated
    void capture();

    /**
     * 截屏
     * @param dirPath 所在的目录，
     *                例如:/storage/emulated/0/Pictures/Screenshots
     * @param fileName 文件名称
     * @param extension 后缀，比如 PNG、JPG、JPEG ...
     */
    void capture(@NonNull String dirPath, @NonNull String fileName, @NonNull String extension);

    /**
     * 截屏
     * @param dirPath 所在的目录，
     *                例如:/storage/emulated/0/Pictures/Screenshots
     * @param fileName 文件名称
     * @param extension 后缀，比如 PNG、JPG、JPEG ...
     * @param quality  Hint to the compressor, 0-100. 0 meaning compress for
     *                 small size, 100 meaning compress for max quality. Some
     *                 formats, like PNG which is lossless, will ignore the
     *                 quality setting
     */
    void capture(@NonNull String dirPath, @NonNull String fileName, @NonNull String extension, int quality);

    /**
     * 释放所有
     */
    void dispose();

    /**
     * 释放所有
     */
    void destroy();

    /**
     * Deprecated. This hands the view a PublishClient, and this interface declares no replacement.
     */
    @Deprecated
    void setClient(PublishClient client);

    /**
     * 设置播放缓冲指示器
     * @param playerBufferingIndicator 缓冲指示器
     */
    void setPlayerBufferingIndicator(@NonNull View playerBufferingIndicator);

    /**
     * 设置渲染屏幕的大小
     */
    void setRenderScreenSize(@PolyvRTMPRenderScreenSize.RenderScreenSizeType int aRMode);

    /**
     * 切换过滤器
     */
    void switchEffect();

    /**
     * 设置默认摄像头配置
     * @param isDefault false:不设置摄像头配置 true:设置摄像头配置
     */
    void setDefaultCamera(boolean isDefault);
}
