/*
 * Package-private contract for a publishing engine. Callers hand it a packer, a sender, a start
 * listener and video, camera and audio configuration objects. Then they drive start, stop, pause,
 * resume and mute, set effect, watermark and denoise listener, and control camera switching,
 * focus, torch, aspect ratio, bitrate and picture taking, ending with release. The interface
 * itself enforces no call order; that is left to implementations.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import com.easefun.polyvsdk.rtmp.sopcast.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.Sender;

/**
 * 直播发布封装类
 *
 */
interface PublishEngine {

    /**
     * 初始化操作
     */
    void init();

    // ================================================== Listener ===================================================

    void setLivingStartListener(com.easefun.polyvsdk.rtmp.sopcast.living.listener.LivingStartListener livingStartListener);

    // =================================================== init 配置 =====================================================

    void setPacker(Packer packer);

    void setSender(Sender sender);

    /**
     * The configuration and listener types are written fully qualified because only Packer and
     * Sender are imported.
     */
    void setVideoConfiguration(com.easefun.polyvsdk.rtmp.sopcast.configuration.VideoConfiguration videoConfiguration);

    void setCameraConfiguration(com.easefun.polyvsdk.rtmp.sopcast.configuration.CameraConfiguration cameraConfiguration);

    void setAudioConfiguration(com.easefun.polyvsdk.rtmp.sopcast.configuration.AudioConfig audioConfiguration);

    // ===================================================== 声音 ==========================================================

    void start();

    void stop();

    void pause();

    void resume();

    void mute(boolean isMute);

    boolean isMute();

    void setOnAudioDenoiseListener(com.easefun.polyvsdk.rtmp.sopcast.audio.OnAudioDenoiseListener audioDenoiseListener);

    // ======================================================= 美颜 ==========================================================

    void setEffect(com.easefun.polyvsdk.rtmp.sopcast.video.effect.Effect effect);

    void setWatermark(com.easefun.polyvsdk.rtmp.sopcast.watermark.Watermark watermark);

    // ========================================================== 相机 =======================================================

    boolean setVideoBps(int bps);

    void setCameraOpenListener(com.easefun.polyvsdk.rtmp.sopcast.camera.CameraOpenListener cameraOpenListener);

    void switchCamera();

    com.easefun.polyvsdk.rtmp.sopcast.camera.CameraData getCameraData();

    void switchFocusMode();

    void switchTorch();

    void setFocusPieRing(com.easefun.polyvsdk.rtmp.sopcast.camera.focus.FocusPieView focusPieRing);

    void setAspectRatio(int aspectRatio);

    void takePicture();

    void setTakePictureListener(com.easefun.polyvsdk.rtmp.sopcast.video.TakePictureListener takePictureResultListener);

    void release();

}
