/*
 * Holds the settings for one publish session. The connection fields are fixed at construction, and
 * the profile, credential and rate strings are filled in later through setters. Those strings
 * default to empty, suffix defaults to null and isUrlProtected to false. setAvatar turns relative
 * avatar paths into absolute URLs before storing them.
 */
package com.easefun.polyvsdk.rtmp.core.vo;

public class PolyvPublishVO {

	private final String url;
	private final String host;
	private final String app;
	private final String publishName;
	private final boolean isNgbEnabled;
	private final String bakUrl;

	private String preview = "";
	private String nickname = "";
	private String avatar = "";

	private String appId = "";
	private String appSecret = "";
	private String maxRate = "";

	private boolean isUrlProtected;
	/**
	 * Has no default, so getSuffix returns null until set.
	 */
	private String suffix;

	public PolyvPublishVO(String url, String host, String app, String publishName, boolean isNgbEnabled, String bakUrl) {
		this.url = url;
		this.host = host;
		this.app = app;
		this.publishName = publishName;
		this.isNgbEnabled = isNgbEnabled;
		this.bakUrl = bakUrl;
	}

	/**
	 * Builds a new array on each call, always in the order preview, nickname, avatar.
	 */
	public String[] getInfoArr() {
		return new String[] { preview, nickname, avatar };
	}

	public boolean isUrlProtected() {
		return isUrlProtected;
	}

	public void setUrlProtected(boolean urlProtected) {
		isUrlProtected = urlProtected;
	}

	public String getSuffix() {
		return suffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public String getPreview() {
		return preview;
	}

	public void setPreview(String preview) {
		this.preview = preview;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		// A null value or the literal text "null" leaves the previous avatar in place, which
		// starts as empty.
		if (avatar == null || "null".equals(avatar))
			return;
		if (avatar.startsWith("//"))
			avatar = String.format("http:%s", avatar);
		else if (avatar.startsWith("/"))
			avatar = String.format("https://static.cdn.example%s", avatar);
		this.avatar = avatar;
	}

	public String getUrl() {
		return url;
	}

	public String getHost() {
		return host;
	}

	public String getApp() {
		return app;
	}

	public String getPublishName() {
		return publishName;
	}

	public boolean isNgbEnabled() {
		return isNgbEnabled;
	}

	public String getBakUrl() {
		return bakUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppSecret() {
		return appSecret;
	}

	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}

	/**
	 * Kept as a string, empty until set.
	 */
	public String getMaxRate() {
		return maxRate;
	}

	public void setMaxRate(String maxRate) {
		this.maxRate = maxRate;
	}

}
