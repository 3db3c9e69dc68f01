/*
 * Turns a JSON payload of online users into a list of user records plus a head count. The static
 * parser drops entries that are not JSON objects and repeats of an already seen userId, and lowers
 * the reported count by one for each dropped entry. Relative avatar paths are turned into absolute
 * URLs while parsing.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolyvOnlineUsers {

	/**
	 * 用户列表
	 */
private List<PolyvUser> userList;
	/**
	 * 在线人数
	 */
private int count;

	public PolyvOnlineUsers(List<PolyvUser> userList, int count) {
		this.userList = userList;
		this.count = count;
	}

	/**
	 * 解析json为用户列表
	 */
	public static PolyvOnlineUsers jsonToUserList(String jsonStr) throws JSONException {
		// The result count starts from the payload's "count" field, not from the list size.
		// Example: count 5 with four entries, one null and two sharing a userId, gives a list of 2
		// and a count of 3. A missing or non-array "userlist" yields an empty list and the raw
		// count.
		JSONObject jsonObject = new JSONObject(jsonStr);
		int count = jsonObject.optInt("count");
		JSONArray jsonArray = jsonObject.optJSONArray("userlist");
		List<PolyvUser> userList = new ArrayList<>();
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject item = jsonArray.optJSONObject(i);
				// Entries that are not JSON objects are skipped, and each one takes one off the
				// count.
				if (item == null) {
					//无效数据，在线人数减一
					--count;
					continue;
				}

				String clientIp = item.optString("clientIp");
				String nick = item.optString("nick");
				String pic = item.optString("pic");//有些用户没有自定义头像，会用默认头像，是以 // 开头的地址格式
				// A "//" prefix gets an http scheme. Any other path with a single leading "/" is
				// joined to a fixed https host. Full URLs and empty strings pass through
				// unchanged.
				if (pic.startsWith("//")) {
					pic = "http:" + pic;
				} else if (pic.startsWith("/")) {
					pic = "https://static.example" + pic;
				}
				String roomId = item.optString("roomId");
				String uid = item.optString("uid");
				String userId = item.optString("userId");
				String userType = item.optString("userType");
				// This is a linear scan over the users kept so far, so the first entry for a
				// userId wins. Because optString gives an empty string for a missing key, all
				// users without a userId collapse into one.
				boolean isRepeat = false;
				if (userList.size() > 0) {
					for (int j = 0; j < userList.size(); j++) {
						if (userList.get(j).getUserId().equals(userId)) {
							isRepeat = true;
							break;
						}
					}
				}
				if (isRepeat) {
					--count;
				} else {
					userList.add(new PolyvUser(clientIp, nick, pic, roomId, uid, userId, userType));
				}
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
