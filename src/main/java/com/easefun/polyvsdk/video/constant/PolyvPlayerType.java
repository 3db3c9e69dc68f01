/*
 * Integer constants 1 to 3 naming the three player backends. PlayerType is their @IntDef, so
 * annotated int parameters get lint-checked against these values.
 */
package com.easefun.polyvsdk.video.constant;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 播放器类型
 */
public class PolyvPlayerType {

	/**
	 * 系统原生播放器
	 */
	public static final int PV_PLAYER__AndroidMediaPlayer = 1;

	/**
	 * SDK播放器
	 */
	public static final int PV_PLAYER__PolyvMediaPlayer = 2;

	/**
	 * SDK的exo播放器
	 */
	public static final int PV_PLAYER__PolyvExoMediaPlayer = 3;

	/**
	 * RUNTIME retention keeps the annotation readable through reflection at run time.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@IntDef({
			PV_PLAYER__AndroidMediaPlayer,
			PV_PLAYER__PolyvMediaPlayer,
			PV_PLAYER__PolyvExoMediaPlayer
	})
	public @interface PlayerType{}
}
