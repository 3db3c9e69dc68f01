/*
 * Immutable record of one online chat-room user: seven strings set once by the constructor and
 * exposed through getters, plus a toString that lists them all.
 */
package com.easefun.polyvsdk.rtmp.core.userinterface.entity;

/**
 * A user in the online list of a chat room.
 */
public class PolyvUser {
	private final String clientIp;
	private final String nick;
	private final String pic;
	private final String roomId;
	private final String uid;
	private final String userId;
	private final String userType;

	/**
	 * All seven parameters are Strings, so swapping two of them still compiles; the argument order
	 * must match the field order.
	 */
	public PolyvUser(String clientIp, String nick, String pic, String roomId, String uid, String userId, String userType) {
		this.clientIp = clientIp;
		this.nick = nick;
		this.pic = pic;
		this.roomId = roomId;
		this.uid = uid;
		this.userId = userId;
		this.userType = userType;
	}

	public String getClientIp() {
		return clientIp;
	}

	public String getNick() {
		return nick;
	}

	public String getPic() {
		return pic;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getUid() {
		return uid;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserType() {
		return userType;
	}

	/**
	 * Each value is wrapped in single quotes, and a null field prints as 'null'.
	 */
	@Override
	public String toString() {
		return "PolyvUser{" +
				"clientIp='" + clientIp + '\'' +
				", nick='" + nick + '\'' +
				", pic='" + pic + '\'' +
				", roomId='" + roomId + '\'' +
				", uid='" + uid + '\'' +
				", userId='" + userId + '\'' +
				", userType='" + userType + '\'' +
				'}';
	}
}
