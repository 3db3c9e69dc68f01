/*
 * Holds three player colour strings, stored unchanged and never modified; copyToVideo reads them
 * to build a Video.Player.
 */
package com.easefun.polyvsdk.vo;

public class PlayerColor {

	private final String zColor;
	private final String skinColor;
	private final String pColor;

	public PlayerColor(String zColor, String skinColor, String pColor) {
		this.zColor = zColor;
		this.skinColor = skinColor;
		this.pColor = pColor;
	}
	
	public String getzColor() {
		return zColor;
	}

	public String getSkinColor() {
		return skinColor;
	}

	public String getpColor() {
		return pColor;
	}
	
}
