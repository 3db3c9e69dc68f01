/*
 * Parses a success message into a roomId, a value string and a User with nick, avatar URL, userId,
 * uid and userType. jsonToObject reads the top-level fields, then the nested user object, and
 * normalizes the avatar path before building the immutable objects. toString only formats them.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.entity;

import org.json.JSONObject;

public class PolyvJoinSuccessEntity {
    public final String roomId;
    /**
     * Private and has no accessor here, so toString is its only reader.
     */
    private final String value;
    public final User user;

    /**
     * Throws on malformed JSON, and throws when "user" is missing because userJson is then null.
     * Any other missing key yields an empty string.
     */
    public static PolyvJoinSuccessEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String roomId_ = jsonObject.optString("roomId");
        String value = jsonObject.optString("value");

        JSONObject userJson = jsonObject.optJSONObject("user");
        String nick = userJson.optString("nick");

        String pic =  userJson.optString("pic");
        if (pic.startsWith("//")) {
            pic = "http:" + pic;
        } else if (pic.startsWith("/")) {
            pic = "http://livestatic.videocc.net" + pic;
        }

        String userId = userJson.optString("userId");
        String uid = userJson.optString("uid");
        String userType = userJson.optString("userType");
        User user = new User(nick, pic, userId, uid, userType);
        PolyvJoinSuccessEntity polyvJoinSuccessEntity = new PolyvJoinSuccessEntity(roomId_, value, user);
        return polyvJoinSuccessEntity;
    }

    public PolyvJoinSuccessEntity(String roomId,String value, User user) {
        this.roomId = roomId;
        this.value = value;
        this.user = user;
    }

    @Override
    public String toString() {
        return "PolyvJoinSuccessEntity{" + "roomId='" + roomId + '\'' + ", value='" + value + '\'' +", user=" + user + '}';
    }

    public static class User {

        public final String nick;
        public final String pic;
        public final String userId;
        public final String uid;
        public final String userType;

        public User(String nick, String pic, String userId, String uid, String userType) {
            this.nick = nick;
            this.pic = pic;
            this.userId = userId;
            this.uid = uid;
            this.userType = userType;
        }

        @Override
        public String toString() {
            return "User{" + "nick='" + nick + '\'' + ", pic='" + pic + '\'' + ", userId='" + userId + '\'' + ", uid='" + uid + '\'' + ", userType='" + userType + '\'' + '}';
        }

    }
}
