/*
 * Defines the three integer codes that choose how video frames are drawn: none for audio-only,
 * SurfaceView or TextureView. The nested RenderViewType annotation limits annotated ints to these
 * codes.
 */
package com.easefun.polyvsdk.video.constant;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 渲染视图类型
 */
public class PolyvRenderViewType {

	/**
	 * 不渲染画面（音频模式）
	 */
	public static final int RENDER_NONE = 0;

	/**
	 * SurfaceView
	 */
	public static final int RENDER_SURFACE_VIEW = 1;

	/**
	 * TextureView
	 */
	public static final int RENDER_TEXTURE_VIEW = 2;

	/**
	 * With RUNTIME retention the annotation stays readable by reflection, and IntDef lets lint
	 * flag ints outside the three codes.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@IntDef({
			RENDER_NONE,
			RENDER_SURFACE_VIEW,
			RENDER_TEXTURE_VIEW
	})
	public @interface RenderViewType{}
}
