package com.easefun.polyvsdk.rtmp.sopcast.camera;

import android.content.Context;
import android.content.pm.PackageManager;

import com.easefun.polyvsdk.rtmp.sopcast.configuration.CameraConfiguration;

/**
 * Stand-in of the streaming library's camera holder (a device). The device has a camera when
 * the package manager reports FEATURE_CAMERA; opening it gives the configured camera at the
 * configured preview size.
 */
public class CameraManager {
    private static final CameraManager instance = new CameraManager();

    private CameraConfiguration configuration = new CameraConfiguration.Builder().build();
    private CameraData cameraData;

    public static CameraManager getInstance() {
        return instance;
    }

    public synchronized void setConfiguration(CameraConfiguration configuration) {
        this.configuration = configuration;
    }

    /** @return the open camera, or null when the device has none */
    public synchronized CameraData openCamera(Context context) {
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return null;
        }
        cameraData = new CameraData();
        cameraData.cameraFacing = configuration.facing == CameraConfiguration.Facing.BACK
                ? CameraData.FACING_BACK : CameraData.FACING_FRONT;
        cameraData.cameraWidth = configuration.width;
        cameraData.cameraHeight = configuration.height;
        return cameraData;
    }

    /** Opens the other camera (front/back) at the same size. */
    public synchronized void switchCamera() {
        if (cameraData != null) {
            cameraData.cameraFacing = cameraData.cameraFacing == CameraData.FACING_BACK
                    ? CameraData.FACING_FRONT : CameraData.FACING_BACK;
        }
    }

    public synchronized void releaseCamera() {
        cameraData = null;
    }

    /** @return the open camera, null when none is open */
    public synchronized CameraData getCameraData() {
        return cameraData;
    }

    public synchronized boolean isLandscape() {
        return configuration.orientation == CameraConfiguration.Orientation.LANDSCAPE;
    }
}
