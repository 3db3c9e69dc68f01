// Stand-in of the RTC engine's VideoCanvas (the native RTC SDK is served by no registry).
package io.agora.rtc.video;

import android.view.View;

/**
 * Where the video of one uid is drawn, and how it is scaled.
 */
public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public final View view;
    public final int renderMode;
    public final int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
