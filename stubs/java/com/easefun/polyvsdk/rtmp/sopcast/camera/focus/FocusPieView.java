package com.easefun.polyvsdk.rtmp.sopcast.camera.focus;

import android.content.Context;
import android.view.View;

/**
 * Stand-in of the streaming library's focus ring drawn where the user touches to focus.
 */
public class FocusPieView extends View {
    public FocusPieView(Context context) {
        super(context);
    }
}
