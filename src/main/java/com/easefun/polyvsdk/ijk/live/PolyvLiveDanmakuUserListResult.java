/*
 * Turns an already parsed JSON response into an immutable result with a success flag, server time,
 * error id and text, and a list of users, each holding a name and an avatar. fromJSONObject reads
 * the top-level fields with defaults and maps each entry of the "list" array, in order, to a
 * nested user object. PolyvLiveDanmakuUtil.getDanmakuUserList supplies the JSONObject.
 */
package com.easefun.polyvsdk.ijk.live;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolyvLiveDanmakuUserListResult {
    private final boolean isOk;
    private final long serverTime;
    private final int errorId;
    private final String error;
    private final List<PolyvLiveDanmakuUser> userList;

    public PolyvLiveDanmakuUserListResult(boolean isOk, long serverTime, int errorId, String error, List<PolyvLiveDanmakuUser> userList){
        this.isOk = isOk;
        this.serverTime = serverTime;
        this.errorId = errorId;
        this.error = error;
        this.userList = userList;
    }

    /**
     * Returns null only for a null argument. An absent "ok" gives false, and absent numbers give
     * 0.
     */
    @Nullable
    public static PolyvLiveDanmakuUserListResult fromJSONObject(@NonNull JSONObject jsonObject){
        if (jsonObject == null)
            return null;

        boolean ok = jsonObject.optBoolean("ok",false);
        long serverTime = jsonObject.optLong("servertime", 0);
        int errorId = jsonObject.optInt("errorid", 0);
        String error = jsonObject.optString("error","");
        JSONArray list = jsonObject.optJSONArray("list");
        List<PolyvLiveDanmakuUser> userList = null;
        int length = 0;
        // A missing or zero-length "list" yields an empty list rather than null; length is
        // assigned only when list exists.
        if(list == null || (length = list.length()) == 0) {
            userList = new ArrayList<>(0);
        }else{
            // Capacity matches the entry count, so adding every entry causes no regrowth.
            userList = new ArrayList<>(length);
            JSONObject childJSONObject = null;
            PolyvLiveDanmakuUser userVO = null;
            for (int i = 0; i < length; i++) {
                childJSONObject = list.optJSONObject(i);
                // Only "uname" and "avatar" are read per entry; both default to "".
                String userName = childJSONObject.optString("uname", "");
                String avatar = childJSONObject.optString("avatar", "");
                userVO = new PolyvLiveDanmakuUser(userName, avatar);
                userList.add(userVO);
            }
        }
        return new PolyvLiveDanmakuUserListResult(ok, serverTime, errorId, error, userList);
    }

    public boolean isOk() {
        return isOk;
    }

    public long getServerTime() {
        return serverTime;
    }

    public int getErrorId() {
        return errorId;
    }

    public String getError() {
        return error;
    }

    public List<PolyvLiveDanmakuUser> getUserList() {
        return userList;
    }

    /**
     * Immutable pair of name and avatar, set once in the constructor.
     */
    public static class PolyvLiveDanmakuUser{
        private final String userName;
        private final String avatar;

        public PolyvLiveDanmakuUser(String userName, String avatar) {
            this.userName = userName;
            this.avatar = avatar;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
