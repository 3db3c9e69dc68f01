package com.easefun.polyvsdk.rtmp.sopcast.camera;

/**
 * The open camera: which one it is and the size of its preview frames.
 */
public class CameraData {
    public static final int FACING_FRONT = 1;
    public static final int FACING_BACK = 2;

    /** {@link #FACING_FRONT} or {@link #FACING_BACK} */
    public int cameraFacing;
    public int cameraWidth;
    public int cameraHeight;
}
