package com.easefun.polyvsdk.rtmp.core.userinterface.listener;

public interface SetAuthTypeListener {
	/**
	 * @param success true when the server took the new auth type
	 */
	void status(boolean success);
}
