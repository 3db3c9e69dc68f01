/*
 * Orientation constants, portrait 1 and landscape 0, with a source-retained @IntDef for lint
 * checks. An unset int (0) therefore reads as landscape.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 屏幕方向
 */
public class PolyvRTMPOrientation {
    /** 竖屏*/
    public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    /**横屏*/
    public static final int SCREEN_ORIENTATION_LANDSCAPE = 0;

    @IntDef({PolyvRTMPOrientation.SCREEN_ORIENTATION_LANDSCAPE,
            PolyvRTMPOrientation.SCREEN_ORIENTATION_PORTRAIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationType {
    }
}
