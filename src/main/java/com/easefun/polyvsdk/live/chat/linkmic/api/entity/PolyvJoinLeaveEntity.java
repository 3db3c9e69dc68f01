/*
 * Parses a room message into an immutable roomId plus a User holding nick, avatar URL, userId and
 * userType. jsonToObject reads the top-level roomId and the nested "user" object, normalizes the
 * avatar path, and passes the values to the two constructors; toString only formats the fields.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.entity;

import org.json.JSONObject;

/**
 * {
 *     "roomId": "string",
 *     "user": {
 *         "nick": "string",
 *         "pic": "//livestatic.videocc.net/assets/chatimages/user/o.jpg",
 *         "userId": "string",
 *         "userType": "student"
 *     }
 * }
 */
public class PolyvJoinLeaveEntity {

    public final String roomId;

    public final User user;

    public static class User {

        public final String nick;

        public final String pic;

        public final String userId;

        public final String userType;

        public User(String nick, String pic, String userId, String userType) {
            this.nick = nick;
            this.pic = pic;
            this.userId = userId;
            this.userType = userType;
        }

        @Override
        public String toString() {
            return "User{" + "nick='" + nick + '\'' + ", pic='" + pic + '\'' + ", userId='" + userId + '\'' + ", userType='" + userType + '\'' + '}';
        }
    }

    /**
     * Missing string keys come back as empty strings. The "user" object must be present, because
     * optJSONObject returns null without it and the next call then throws. Malformed JSON throws
     * from the JSONObject constructor.
     */
    public static PolyvJoinLeaveEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String roomId_ = jsonObject.optString("roomId");
        JSONObject userJson = jsonObject.optJSONObject("user");
        String nick = userJson.optString("nick");
        String pic = userJson.optString("pic");
        if (pic.startsWith("//")) {
            pic = "http:" + pic;
        } else if (pic.startsWith("/")) {
            pic = "http://livestatic.videocc.net" + pic;
        }
        String userId = userJson.optString("userId");
        String userType = userJson.optString("userType");
        User user = new User(nick, pic, userId, userType);
        PolyvJoinLeaveEntity polyvJoinLeaveEntity = new PolyvJoinLeaveEntity(roomId_, user);
        return polyvJoinLeaveEntity;
    }

    public PolyvJoinLeaveEntity(String roomId, User user) {
        this.roomId = roomId;
        this.user = user;
    }

    @Override
    public String toString() {
        return "PolyvJoinLeaveEntity{" + "roomId='" + roomId + '\'' + ", user=" + user + '}';
    }

}
