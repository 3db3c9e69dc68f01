/*
 * Turns an already parsed JSON response into an immutable result with a success flag, server time,
 * error id and text, and a list of danmaku messages. The static fromJSONObject reads each
 * top-level field with a default, then walks the "list" array and builds one nested message per
 * entry, keeping array order. PolyvLiveDanmakuUtil parses text into a JSONObject first and hands
 * it here. The getters only read final fields set once in the constructor.
 */
package com.easefun.polyvsdk.ijk.live;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PolyvLiveDanmakuMessageListResult {
    private final boolean isOk;
    private final long serverTime;
    private final int errorId;
    private final String error;
    private final List<PolyvLiveDanmakuMessage> messageList;

    /**
     * Stores the list reference as passed, so later changes to that list show through
     * getMessageList.
     */
    public PolyvLiveDanmakuMessageListResult(boolean isOk, long serverTime, int errorId, String error, List<PolyvLiveDanmakuMessage> messageList){
        this.isOk = isOk;
        this.serverTime = serverTime;
        this.errorId = errorId;
        this.error = error;
        this.messageList = messageList;
    }

    /**
     * Returns null only for a null argument. Missing fields fall back to false, 0 or "" instead of
     * failing, so a response without "ok" reads as not ok.
     */
    @Nullable
    public static PolyvLiveDanmakuMessageListResult fromJSONObject(@NonNull JSONObject jsonObject){
        if (jsonObject == null)
            return null;

        boolean ok = jsonObject.optBoolean("ok",false);
        long serverTime = jsonObject.optLong("servertime", 0);
        int errorId = jsonObject.optInt("errorid", 0);
        String error = jsonObject.optString("error","");
        JSONArray list = jsonObject.optJSONArray("list");
        List<PolyvLiveDanmakuMessage> messageList = null;
        int length = 0;
        // Short-circuit evaluation means length is assigned only when list is non-null. A missing
        // array and an empty array both give an empty list, so this path never yields a null list.
        if(list == null || (length = list.length()) == 0) {
            messageList = new ArrayList<>(0);
        }else{
            // Presized to the array length; for example, three entries give capacity three.
            messageList = new ArrayList<>(length);
            JSONObject childJSONObject = null;
            PolyvLiveDanmakuMessage messageVO = null;
            for (int i = 0; i < length; i++) {
                childJSONObject = list.optJSONObject(i);
                // Each entry's fields default to 0 or "" when absent, and "uname" maps to
                // userName.
                int id = childJSONObject.optInt("id", 0);
                String userName = childJSONObject.optString("uname", "");
                String avatar = childJSONObject.optString("avatar", "");
                String content = childJSONObject.optString("content", "");
                long time = childJSONObject.optLong("time", 0);
                messageVO = new PolyvLiveDanmakuMessage(id, userName, avatar, content, time);
                messageList.add(messageVO);
            }
        }
        return new PolyvLiveDanmakuMessageListResult(ok, serverTime, errorId, error, messageList);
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

    public List<PolyvLiveDanmakuMessage> getMessageList() {
        return messageList;
    }

    /**
     * Immutable value for one list entry, set only through its constructor.
     */
    public static class PolyvLiveDanmakuMessage{
        private final int id;
        private final String userName;
        private final String avatar;
        private final String content;
        private final long time;

        public PolyvLiveDanmakuMessage(int id, String userName, String avatar, String content, long time) {
            this.id = id;
            this.userName = userName;
            this.avatar = avatar;
            this.content = content;
            this.time = time;
        }

        public int getId() {
            return id;
        }

        public String getUserName() {
            return userName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }
    }
}
