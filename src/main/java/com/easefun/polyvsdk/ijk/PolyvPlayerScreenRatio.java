package com.easefun.polyvsdk.ijk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Ratio values are plain ints, and 3 is not assigned here. The VIDEO_LAYOUT names are aliases, so
 * ORIGIN, ZOOM, SCALE and AUTO_FIT all equal 0 and cannot be told apart.
 */
public class PolyvPlayerScreenRatio {
    /**
     * Auto 自适应/自动
     * <p>
     * The {@link PolyvVideoView} width and height depend on actual video only, and the view size will not exceed the maximum size.
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    /**
     * Auto 自适应/自动
     * <p>
     * The {@link PolyvVideoView} width and height depend on actual video only, and the view size can exceed the maximum size.
     */
    public static final int AR_ASPECT_FILL_PARENT = 1;
    /**
     * Auto 自适应/自动
     * <p>
     * The {@link PolyvVideoView} width and height depend on actual video only, and the view size will be use actual video size.
     */
    public static final int AR_ASPECT_WRAP_CONTENT = 2;
    /**
     * The {@link PolyvVideoView} width and height depend on actual video and the parent container, and the view size will be 16:9, and will not exceed the maximum size.
     */
    public static final int AR_16_9_FIT_PARENT = 4;
    /**
     * The {@link PolyvVideoView} width and height depend on actual video and the parent container, and the view size will be 4:3, and will not exceed the maximum size.
     */
    public static final int AR_4_3_FIT_PARENT = 5;
    /**
     * {@link #AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_ORIGIN = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;
    /**
     * {@link #AR_ASPECT_FILL_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_STRETCH = PolyvPlayerScreenRatio.AR_ASPECT_FILL_PARENT;
    /**
     * {@link #AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_ZOOM = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;
    /**
     * {@link #AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_SCALE = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;
    /**
     * {@link #AR_ASPECT_FIT_PARENT}
     */
    @Deprecated
    public static final int VIDEO_LAYOUT_AUTO_FIT = PolyvPlayerScreenRatio.AR_ASPECT_FIT_PARENT;

    /**
     * SOURCE retention drops this annotation from class files, so it cannot be read at runtime. It
     * declares no members or allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderScreenRatio {
    }
}
