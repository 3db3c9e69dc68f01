/*
 * Immutable record pairing a file path with a download progress value and a save timestamp. The
 * two-argument constructor sets the timestamp to 0.
 */
package com.easefun.polyvsdk.vo;

public class PolyvPathProgressVO {

	private final String path;
	private final int progress;
	private final long saveTimeMillis;

	public PolyvPathProgressVO(String path, int progress) {
		this(path, progress, 0);
	}

	/**
	 * @param path 文件路径，请传入完整的文件路径
	 * @param progress 已下载的进度
	 * @param saveTimeMillis 保存的时间
	 */
	public PolyvPathProgressVO(String path, int progress, long saveTimeMillis) {
		this.path = path;
		this.progress = progress;
		this.saveTimeMillis = saveTimeMillis;
	}

	public String getPath() {
		return path;
	}

	public int getProgress() {
		return progress;
	}

	public long getSaveTimeMillis() {
		return saveTimeMillis;
	}

}
