package com.easefun.polyvsdk.rtmp.sopcast.watermark;

import android.graphics.Bitmap;

/**
 * An image drawn over the pushed video.
 */
public class Watermark {
    public final Bitmap bitmap;

    public Watermark(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
