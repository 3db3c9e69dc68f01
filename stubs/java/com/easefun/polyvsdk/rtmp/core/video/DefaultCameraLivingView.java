/*
 * Several calls do nothing here where the streaming view would act on them: init, setPacker,
 * setAudioConfiguration, pause, resume, setOnAudioDenoiseListener, setEffect, setWatermark,
 * switchFocusMode, switchTorch, setOpenMirrorMode, setFocusPieRing and setAspectRatio.
 * callOnTouchEvent never consumes a touch, and mute only sets the flag that isMute reads.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.rtmp.sopcast.audio.OnAudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraData;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraManager;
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
 * Stand-in of the streaming library's camera view: camera preview, GL renderer, audio/video
 * encoders and stream control (a device and a renderer). It draws and encodes nothing. The
 * camera (see {@link CameraManager}) opens when the open listener is set; start() reports the
 * push started and starts the sender; a picture is a blank bitmap of the preview size. Callbacks
 * are posted to the main thread, as the real view reports from its camera and GL threads.
 */
class DefaultCameraLivingView extends FrameLayout implements CameraLivingView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CameraManager cameraManager = CameraManager.getInstance();
    private LivingStartListener livingStartListener;
    private CameraOpenListener cameraOpenListener;
    private TakePictureListener takePictureListener;
    private Sender sender;
    private boolean living;
    private boolean mute;
    private int videoBps;

    DefaultCameraLivingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
    }

    @Override
    public void setLivingStartListener(LivingStartListener livingStartListener) {
        this.livingStartListener = livingStartListener;
    }

    @Override
    public void setPacker(Packer packer) {
    }

    @Override
    public void setSender(Sender sender) {
        this.sender = sender;
    }

    @Override
    public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
        // Only the bit rate is taken from the configuration, and no encoder is set up with it.
        videoBps = videoConfiguration.bps;
    }

    @Override
    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        cameraManager.setConfiguration(cameraConfiguration);
    }

    @Override
    public void setAudioConfiguration(AudioConfig audioConfiguration) {
    }

    @Override
    public void start() {
        final boolean cameraOpen = cameraManager.getCameraData() != null;
        if (cameraOpen) {
            living = true;
            if (sender != null) {
                sender.start();
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (livingStartListener == null) {
                    return;
                }
                if (cameraOpen) {
                    livingStartListener.onLiveStartSuccess();
                } else {
                    livingStartListener.onLiveStartError(5);
                }
            }
        });
    }

    @Override
    public void stop() {
        living = false;
        if (sender != null) {
            sender.stop();
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void mute(boolean mute) {
        this.mute = mute;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public void setOnAudioDenoiseListener(OnAudioDenoiseListener listener) {
    }

    @Override
    public void setEffect(Effect effect) {
    }

    @Override
    public void setWatermark(Watermark watermark) {
    }

    @Override
    public boolean setVideoBps(int bps) {
        if (!living) {
            return false;
        }
        videoBps = bps;
        return true;
    }

    @Override
    public void setCameraOpenListener(final CameraOpenListener openListener) {
        cameraOpenListener = openListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraManager.openCamera(getContext()) != null) {
                    openListener.onOpenSuccess();
                } else {
                    openListener.onOpenFail(2);
                }
            }
        });
    }

    @Override
    public void switchCamera() {
        if (cameraManager.getCameraData() == null) {
            return;
        }
        cameraManager.switchCamera();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraOpenListener != null) {
                    cameraOpenListener.onCameraChange();
                }
            }
        });
    }

    @Override
    public CameraData getCameraData() {
        CameraData data = cameraManager.getCameraData();
        return data != null ? data : new CameraData();
    }

    @Override
    public void switchFocusMode() {
    }

    @Override
    public void switchTorch() {
    }

    @Override
    public void setOpenMirrorMode(boolean openMirrorMode) {
    }

    @Override
    public void setFocusPieRing(FocusPieView pieRing) {
    }

    @Override
    public void setAspectRatio(int aspectRatio) {
    }

    @Override
    public void takePicture() {
        final CameraData data = cameraManager.getCameraData();
        if (data == null) {
            return;
        }
        final boolean landscape = cameraManager.isLandscape();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (takePictureListener != null) {
                    takePictureListener.onTakePicture(Bitmap.createBitmap(
                            landscape ? data.cameraWidth : data.cameraHeight,
                            landscape ? data.cameraHeight : data.cameraWidth, Bitmap.Config.ARGB_8888));
                }
            }
        });
    }

    @Override
    public void setTakePictureListener(TakePictureListener pictureListener) {
        takePictureListener = pictureListener;
    }

    @Override
    public void release() {
        stop();
        cameraManager.releaseCamera();
    }

    @Override
    public boolean callOnTouchEvent(MotionEvent event) {
        return false;
    }
}
