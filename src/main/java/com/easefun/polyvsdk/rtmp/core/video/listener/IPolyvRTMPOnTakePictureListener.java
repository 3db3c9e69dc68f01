/*
 * Gets a Bitmap; RTMPBaseView calls it on the main thread.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

import android.graphics.Bitmap;

public interface IPolyvRTMPOnTakePictureListener {
    void onTakePicture(Bitmap bitmap);
}
