/*
 * Holds the opening-clip settings for a player: a new-style flag, a URL, a show flag and a time
 * value, all set once through the four-argument constructor. The colour getters always return
 * empty strings. The deprecated three-string constructor stores nothing and leaves the field
 * defaults in place.
 */
package com.easefun.polyvsdk.vo;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvSDKUtil;

public class PolyvPlayerVO {

	/**
	 * 默认无
	 */
	private boolean isHaveNewTeaser = false;

	private String teaserUrl = "";
	private int teaserShow = 0;
	private int teaserTime = 0;

	/**
	 * @deprecated 该构造方法已废弃，请使用{@link #PolyvPlayerVO(boolean, String, int, int)}
	 */
	@Deprecated
	public PolyvPlayerVO(String zColor, String skinColor, String pColor) {
	}

	public PolyvPlayerVO(boolean isHaveNewTeaser, String teaserUrl, int teaserShow, int teaserTime) {
		this.isHaveNewTeaser = isHaveNewTeaser;
		this.teaserUrl = teaserUrl;
		this.teaserShow = teaserShow;
		this.teaserTime = teaserTime;
	}

	@NonNull
	public String getzColor() {
		return "";
	}

	@Deprecated
	public String getSkinColor() {
		return "";
	}

	@Deprecated
	public String getpColor() {
		return "";
	}

	/**
	 * @return true表示是新片头
	 */
	public boolean isHaveNewTeaser() {
		return isHaveNewTeaser;
	}

	/**
	 * @return 是否有片头
	 */
	public boolean isHaveTeaser() {
		// A teaser counts only when the show flag is non-zero and the URL is recognised as a video
		// or image URL. For example, show 1 with an unrecognised URL gives false.
		return getTeaserShow() != 0 && (PolyvSDKUtil.isVideoUrl(getTeaserUrl()) || PolyvSDKUtil.isImageUrl(getTeaserUrl()));
	}

	/**
	 * @return 片头的url
	 */
	@Nullable
	public String getTeaserUrl() {
		return teaserUrl;
	}

	/**
	 * 返回0表示不显示片头
	 */
	public int getTeaserShow() {
		return teaserShow;
	}

	/**
	 * @return 片头时间
	 */
	public int getTeaserTime() {
		return teaserTime;
	}
}
