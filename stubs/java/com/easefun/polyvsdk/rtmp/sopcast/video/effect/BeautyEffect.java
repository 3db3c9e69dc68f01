package com.easefun.polyvsdk.rtmp.sopcast.video.effect;

import android.content.Context;

/**
 * Stand-in of the GL skin-smoothing filter (see {@link Effect}).
 */
public class BeautyEffect extends Effect {
    public BeautyEffect(Context context) {
    }
}
