/*
 * Pairs a subtitle name with its cue list; the name is "" and the list is null until set.
 */
package com.easefun.polyvsdk.srt;

/**
 * 字幕文件
 */
public class SrtTrack {

	// 字幕名称
	private String name = "";
	// 字幕列表
	private SrtItemList subtitles = null;

	public String getName() {
		return name;
	}

	public void setName(String trackName) {
		name = trackName;
	}

	public SrtItemList getSubtitles() {
		return subtitles;
	}

	public void setSubtitles(SrtItemList list) {
		subtitles = list;
	}
}
