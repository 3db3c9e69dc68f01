/*
 * Polls a chat list-users endpoint on a daemon timer and reports online viewers to a listener. The
 * constructor builds the query URL once, with room, page and length. getOnlineUsers schedules a
 * repeating fetch that drops the caller's own id from each list and adds every other id to a set
 * kept across polls, so the reported watcher number counts distinct ids seen so far. destroy stops
 * polling, and a later getOnlineUsers starts a fresh timer.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface;

import com.easefun.polyvsdk.rtmp.core.userinterface.util.HttpRequest;
import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvOnlineUsers;
import com.easefun.polyvsdk.rtmp.core.userinterface.entity.PolyvUser;
import com.easefun.polyvsdk.rtmp.core.userinterface.listener.OnlineUpdateListener;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * 用来统计在线用户
 *
 */
public class PolyvIListUsers {
	private String url_listUsers = "http://api.chat.streaming.example/front/listUsers?";
	private String userId;
	private Timer timer;
	private Set<String> watcherCount;

	public PolyvIListUsers(String channelId, String userId, int page, int len) {
		this.userId = userId;
		StringBuilder builder = new StringBuilder();
		builder.append(url_listUsers);
		builder.append("roomId=").append(channelId);
		builder.append("&page=").append(page);
		builder.append("&len=").append(len);
		url_listUsers = builder.toString();
		this.timer = new Timer(true);
		this.watcherCount = new HashSet<String>();
	}

	
	public void getOnlineUsers(long delay, final OnlineUpdateListener listener) {
		if (this.timer == null) {
			this.timer = new Timer(true);
		}
		// The first fetch runs at once, then every delay milliseconds; Timer rejects a delay of
		// zero or less.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				HttpRequest request = HttpRequest.create(url_listUsers, "GET", 0);
				String strUserList = request.execute();
				try {
					if (listener != null) {
						PolyvOnlineUsers polyvOnlineUsers = PolyvOnlineUsers.jsonToUserList(strUserList);
						List<PolyvUser> list = polyvOnlineUsers.getUserList();
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								String userId = list.get(i).getUserId();
								// Removing at i shifts later entries left, so i-- makes the loop
								// read the shifted entry next: for [a, me, b], b is read after me
								// is removed.
								if (userId.equals(PolyvIListUsers.this.userId)) {
									list.remove(i);
									polyvOnlineUsers.setCount(polyvOnlineUsers.getCount() - 1);
									i--;
								} else {
									watcherCount.add(userId);
								}
							}
						}
						// The second argument is the size of the cumulative id set, not this
						// poll's count.
						listener.onUserList(polyvOnlineUsers, watcherCount.size());
					}
				} catch (JSONException err) {
				}
			}
		}, 0, delay);
	}

	/**
	 * 取消统计在线用户
	 */
	public void destroy() {
		if (timer != null) {
			timer.purge();
			// A cancelled Timer cannot take new tasks, so it is nulled to let getOnlineUsers
			// create another.
			timer.cancel();
			timer = null;
		}
	}
}
