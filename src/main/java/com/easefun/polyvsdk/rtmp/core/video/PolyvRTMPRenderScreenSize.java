/*
 * Three render modes, 0 to 2, taken by IPolyvRTMPView.setRenderScreenSize through the
 * RenderScreenSizeType annotation. Fit keeps the whole picture with black bars, fill crops the
 * overflowing dimension, and wrap uses the SurfaceView size.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 渲染屏幕大小
 */
public class PolyvRTMPRenderScreenSize {
    /**
     * X和Y轴按照比例适应屏幕，不剪切（黑边）
     * 摄像头输出大小和屏幕太小不一致，根据{@link IPolyvRTMPView#setConfiguration(int, int)}配置是竖屏还是横屏设置摄像头预览参数。
     */
    public static final int AR_ASPECT_FIT_PARENT = 0;
    /**
     * X或Y轴按照比例填满屏幕，另一维度大于屏幕则剪切（多余部分裁剪掉）
     * 摄像头输出大小和屏幕太小不一致，根据{@link IPolyvRTMPView#setConfiguration(int, int)}配置是竖屏还是横屏设置摄像头预览参数。
     */
    public static final int AR_ASPECT_FILL_PARENT = 1;
    /**
     * 使用SurfaceView的大小
     * 摄像头输出大小和屏幕太小不一致，根据{@link IPolyvRTMPView#setConfiguration(int, int)}配置是竖屏还是横屏设置摄像头预览参数。
     */
    public static final int AR_ASPECT_WRAP_CONTENT = 2;

    /**
     * Source retention means only lint enforces these three values; at runtime any int can be
     * passed.
     */
    @IntDef({PolyvRTMPRenderScreenSize.AR_ASPECT_FIT_PARENT,
            PolyvRTMPRenderScreenSize.AR_ASPECT_FILL_PARENT,
            PolyvRTMPRenderScreenSize.AR_ASPECT_WRAP_CONTENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderScreenSizeType {
    }
}
