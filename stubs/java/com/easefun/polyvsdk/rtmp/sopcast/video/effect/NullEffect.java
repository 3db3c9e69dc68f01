package com.easefun.polyvsdk.rtmp.sopcast.video.effect;

import android.content.Context;

/**
 * Stand-in of the GL pass-through filter (see {@link Effect}).
 */
public class NullEffect extends Effect {
    public NullEffect(Context context) {
    }
}
