package com.easefun.polyvsdk.rtmp.core.userinterface.listener;

public interface TitleUpdateListener {
	/**
	 * @param success true when the server took the new title
	 */
	void status(boolean success);
}
