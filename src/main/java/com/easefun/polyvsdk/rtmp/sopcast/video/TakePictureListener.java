/*
 * Callback interface that hands a taken picture to the caller as a Bitmap.
 */
package com.easefun.polyvsdk.rtmp.sopcast.video;

import android.graphics.Bitmap;

public interface TakePictureListener {
    void onTakePicture(Bitmap bitmap);
}
