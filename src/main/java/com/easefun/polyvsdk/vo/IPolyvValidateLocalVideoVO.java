/*
 * Describes the result of checking for a local copy of a video. It gives a ResultType code (-1, -2
 * or 1), the video id, bitrate, file path and flags for the MP4, HLS and M3U8 formats.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface IPolyvValidateLocalVideoVO {

	int RESULT_NOT_LOCAL_VIDEO = -1;
	int RESULT_LOCAL_VIEWO_ERROR = -2;
	int RESULT_HAVE_LOCAL_VIDEO = 1;

	@Retention(RetentionPolicy.RUNTIME)
	@IntDef({
			RESULT_NOT_LOCAL_VIDEO,
			RESULT_LOCAL_VIEWO_ERROR,
			RESULT_HAVE_LOCAL_VIDEO
	})
	public @interface ResultType{}

	@ResultType
	int getResult();

	String getVideoId();

	int getBitrate();

	String getFilePath();

	@Deprecated
	boolean isM3u8Video();

	boolean isMp4Video();

	boolean isHlsVideo();

	boolean hasLocalVideo();
}
