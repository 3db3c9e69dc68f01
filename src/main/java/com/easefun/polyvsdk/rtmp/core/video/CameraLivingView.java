package com.easefun.polyvsdk.rtmp.core.video;

import android.view.MotionEvent;

import com.easefun.polyvsdk.rtmp.sopcast.audio.OnAudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraData;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraOpenListener;
import com.easefun.polyvsdk.rtmp.sopcast.camera.focus.FocusPieView;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.AudioConfig;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.CameraConfiguration;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.VideoConfiguration;
import com.easefun.polyvsdk.rtmp.sopcast.living.listener.LivingStartListener;
import com.easefun.polyvsdk.rtmp.sopcast.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.Sender;
import com.easefun.polyvsdk.rtmp.sopcast.video.TakePictureListener;
import com.easefun.polyvsdk.rtmp.sopcast.video.effect.Effect;
import com.easefun.polyvsdk.rtmp.sopcast.watermark.Watermark;

/**
 * Contract for a camera live-streaming view. It covers setup (packer, sender, and video, camera
 * and audio configuration), lifecycle control (init, start, stop, pause, resume, release), audio
 * muting and denoise callbacks, and image effects, watermark and video bitrate. It also covers
 * camera switching, focus, torch, mirroring, aspect ratio and still capture, plus a touch-event
 * entry point. LivingCameraLayout implements it by handing every call to another CameraLivingView
 * instance, so this interface is the full surface that layout exposes.
 */
interface CameraLivingView {
    void init();

    void setLivingStartListener(LivingStartListener livingStartListener);

    void setPacker(Packer packer);

    void setSender(Sender sender);

    void setVideoConfiguration(VideoConfiguration videoConfiguration);

    void setCameraConfiguration(CameraConfiguration cameraConfiguration);

    void setAudioConfiguration(AudioConfig audioConfiguration);

    void start();

    void stop();

    void pause();

    void resume();

    void mute(boolean mute);

    boolean isMute();

    void setOnAudioDenoiseListener(OnAudioDenoiseListener listener);

    void setEffect(Effect effect);

    void setWatermark(Watermark watermark);

    boolean setVideoBps(int bps);

    void setCameraOpenListener(CameraOpenListener openListener);

    void switchCamera();

    CameraData getCameraData();

    void switchFocusMode();

    void switchTorch();

    void setOpenMirrorMode(boolean openMirrorMode);

    void setFocusPieRing(FocusPieView pieRing);

    void setAspectRatio(int aspectRatio);

    void takePicture();

    void setTakePictureListener(TakePictureListener pictureListener);

    void release();

    boolean callOnTouchEvent(MotionEvent event);
}
