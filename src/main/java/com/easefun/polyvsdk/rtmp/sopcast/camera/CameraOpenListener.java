package com.easefun.polyvsdk.rtmp.sopcast.camera;

public interface CameraOpenListener {
    void onOpenSuccess();

    /**
     * @param error 1 not supported, 2 no camera, 3 camera disabled, 4 open failed
     */
    void onOpenFail(int error);

    void onCameraChange();
}
