/*
 * String constants for the module a statistics record belongs to (play, download or upload), with
 * a source-retention ModuleType marker annotation.
 */
package com.easefun.polyvsdk.log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PolyvStatisticsModuleType {
	/*
	 * play 播放
	 * download 下载
	 * upload 上传
	 */

	public static final String PLAY = "play";
	public static final String DOWNLOAD = "download";
	public static final String UPLOAD = "upload";

	@Retention(RetentionPolicy.SOURCE)
	public @interface ModuleType{}

}
