/*
 * Turns an online-user JSON payload into a list of PolyvUser plus a count, which are then exposed
 * through getters and setters. The count starts at the payload's "count" field and drops by one
 * for each array entry that is not an object or repeats an earlier userId. It therefore equals the
 * declared total minus the skipped entries.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线用户列表数据实体
 */
public class PolyvOnlineUsers {
	//在线用户列表
	private List<PolyvUser> userList;
	//在线人数
	private int count;
	
	public PolyvOnlineUsers(List<PolyvUser> userList, int count) {
		this.userList = userList;
		this.count = count;
	}
	
	/**
	 * 将json字符串转为在线用户列表数据实体
	 *
	 * @param contents json字符串
	 * @return 在线用户列表数据实体
	 */
	public static PolyvOnlineUsers jsonToUserList(String contents) throws JSONException {
		// Malformed contents throw JSONException. Missing fields fall back to the opt defaults: 0
		// for count, an empty list for users, and empty strings for the text fields.
		JSONObject obj = new JSONObject(contents);
		int count = obj.optInt("count");
		JSONArray users = obj.optJSONArray("userlist");
		List<PolyvUser> userList = new ArrayList<>();
		if (users != null && users.length() > 0) {
			for (int i = 0; i < users.length(); i++) {
				JSONObject userObj = users.optJSONObject(i);
				if (userObj == null) {
					// Example: count 5 and five entries, one not an object and one a repeated
					// userId, gives three users and a count of 3.
					count--;
					continue;
				}
				String clientIp = userObj.optString("clientIp");
				String nick = userObj.optString("nick");
				String pic = userObj.optString("pic");
				// "//" must be tested before "/", since it also starts with "/". Protocol-relative
				// paths get "http:", root-relative paths get a fixed host prefix, and anything
				// else, including empty, is left as is.
				if (pic.startsWith("//")) {
					pic = "http:" + pic;
				} else if (pic.startsWith("/")) {
					pic = "http://livestatic.videocc.net" + pic;
				}
				String roomId = userObj.optString("roomId");
				String uid = userObj.optString("uid");
				String userId = userObj.optString("userId");
				String userType = userObj.optString("userType");
				boolean exsitsUser = false;
				// A linear scan keeps the first entry for each userId. A missing userId becomes an
				// empty string, so every entry lacking one collapses into the first such entry.
				if (userList.size() > 0) {
					for (int j = 0; j < userList.size(); j++) {
						if (userList.get(j).getUserId().equals(userId)) {
							exsitsUser = true;
							break;
						}
					}
				}
				if (exsitsUser) {
					count--;
					continue;
				}
				userList.add(new PolyvUser(clientIp, nick, pic, roomId, uid, userId, userType));
			}
		}

		return new PolyvOnlineUsers(userList, count);
	}
	
	public List<PolyvUser> getUserList() {
		return userList;
	}
	
	public void setUserList(List<PolyvUser> userList) {
		this.userList = userList;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	@Override
	public String toString() {
		return "PolyvOnlineUsers{" +
				"userList=" + userList +
				", count=" + count +
				'}';
	}
}
