/*
 * Parses a room message whose nested user carries link-mic fields (status and uid) alongside
 * identity fields, and builds an immutable entity from it. jsonToObject reads the top-level
 * roomId, then the user object's own roomId, status, uid, userId and userType. It normalizes the
 * avatar path, then builds the User and the outer entity.
 */
package com.easefun.polyvsdk.live.chat.linkmic.api.entity;

import org.json.JSONObject;

public class PolyvJoinRequestEntity {
    public final String roomId;
    public final User user;

    /**
     * Throws on malformed JSON. It also throws when "user" is absent, since optJSONObject then
     * gives null. Missing string keys become empty strings rather than null.
     */
    public static PolyvJoinRequestEntity jsonToObject(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        String roomId_ = jsonObject.optString("roomId");
        JSONObject userJson = jsonObject.optJSONObject("user");
        String nick = userJson.optString("nick");
        String pic =  userJson.optString("pic");
        // "//host/p.jpg" gains an "http:" prefix, and "/p.jpg" gets a fixed http host prepended.
        // Any other value, including "", passes through unchanged.
        if (pic.startsWith("//")) {
            pic = "http:" + pic;
        } else if (pic.startsWith("/")) {
            pic = "http://livestatic.videocc.net" + pic;
        }
        // This roomId is read from inside the user object and stored on User. It is separate from
        // the outer roomId read above, and the two values are never compared.
        String roomId = userJson.optString("roomId");
        String status = userJson.optString("status");
        String uid = userJson.optString("uid");
        String userId =userJson.optString("userId");
        String userType = userJson.optString("userType");
        User user = new User(nick, pic, roomId, status, uid, userId, userType);
        PolyvJoinRequestEntity polyvJoinRequestEntity = new PolyvJoinRequestEntity(roomId_, user);
        return polyvJoinRequestEntity;
    }

    public PolyvJoinRequestEntity(String roomId, User user) {
        this.roomId = roomId;
        this.user = user;
    }

    @Override
    public String toString() {
        return "PolyvJoinRequestEntity{" + "roomId='" + roomId + '\'' + ", user=" + user + '}';
    }

    public static class User {

        public final String nick;
        public final String pic;
        public final String roomId;
        public final String status;
        public final String uid;
        public final String userId;
        public final String userType;

        public User(String nick, String pic, String roomId, String status, String uid, String userId, String userType) {
            this.nick = nick;
            this.pic = pic;
            this.roomId = roomId;
            this.status = status;
            this.uid = uid;
            this.userId = userId;
            this.userType = userType;
        }

        @Override
        public String toString() {
            return "User{" + "nick='" + nick + '\'' + ", pic='" + pic + '\'' + ", roomId='" + roomId + '\'' + ", status='" + status + '\'' + ", uid='" + uid + '\'' + ", userId='"
                    + userId + '\'' + ", userType='" + userType + '\'' + '}';
        }

    }
}
