package com.easefun.polyvsdk.rtmp.core.userinterface.listener;

import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvOnlineUsers;

public interface OnlineUpdateListener {
	/**
	 * @param users        the users online now, the caller left out
	 * @param watcherCount how many different users were seen online since the polling started
	 */
	void onUserList(PolyvOnlineUsers users, int watcherCount);
}
