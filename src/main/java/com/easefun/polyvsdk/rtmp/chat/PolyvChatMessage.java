package com.easefun.polyvsdk.rtmp.chat;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A chat message: one this user sends, one another user said (SPEAK), or a room notice
 * (KICK, SHIELD, CLOSEROOM, GONGGAO, LOGIN) with chat type {@link #CHATTYPE_RECEIVE_NOTICE}.
 */
public class PolyvChatMessage {
    public static final int CHATTYPE_SEND = 0;
    public static final int CHATTYPE_RECEIVE = 1;
    public static final int CHATTYPE_RECEIVE_NOTICE = 2;
    /** A message shows its time when this long has passed since the previous one's. */
    private static final long SHOW_TIME_GAP = 5 * 60 * 1000;
    private static long lastTime;

    private String event = "";
    private String[] values;
    private User user;
    private Value value;
    private String content = "";
    private long time;
    private boolean showTime;
    private boolean sendSuccess;
    private int chatType = CHATTYPE_SEND;

    /** A message to send; its text is values[0]. */
    public PolyvChatMessage(String msg) {
        event = "SPEAK";
        values = new String[]{msg};
    }

    private PolyvChatMessage() {
    }

    /** The user who spoke, or whom a KICK/SHIELD/LOGIN notice is about. */
    public static class User {
        private final String nick;
        private final String pic;
        private final String userId;
        private final String userType;

        User(JSONObject json) {
            nick = json.optString("nick");
            pic = json.optString("pic");
            userId = json.optString("userId");
            userType = json.optString("userType");
        }

        public String getNick() {
            return nick;
        }

        public String getPic() {
            return pic;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserType() {
            return userType;
        }
    }

    /** The room state of a CLOSEROOM notice. */
    public static class Value {
        private final boolean closed;

        Value(boolean closed) {
            this.closed = closed;
        }

        public boolean isClosed() {
            return closed;
        }
    }

    /**
     * Reads a server event: {"EVENT", "values":[…], "user":{nick, pic, userId, userType},
     * "value":{"closed"}, "content", "time"}; missing parts stay empty.
     */
    public static PolyvChatMessage fromJsonObject(JSONObject json) {
        PolyvChatMessage msg = new PolyvChatMessage();
        msg.chatType = CHATTYPE_RECEIVE;
        msg.event = json.optString("EVENT");
        JSONArray values = json.optJSONArray("values");
        if (values != null) {
            msg.values = new String[values.length()];
            for (int i = 0; i < values.length(); i++) {
                msg.values[i] = values.optString(i);
            }
        }
        JSONObject user = json.optJSONObject("user");
        if (user != null) {
            msg.user = new User(user);
        }
        JSONObject value = json.optJSONObject("value");
        msg.value = new Value(value != null && value.optBoolean("closed"));
        msg.content = json.optString("content");
        msg.setTime(json.optLong("time", System.currentTimeMillis()));
        return msg;
    }

    /** Starts a new conversation: the next message shows its time. */
    public static synchronized void resetLastTime() {
        lastTime = 0;
    }

    public void setTime(long time) {
        this.time = time;
        synchronized (PolyvChatMessage.class) {
            showTime = time - lastTime >= SHOW_TIME_GAP;
            lastTime = time;
        }
    }

    public long getTime() {
        return time;
    }

    public boolean isShowTime() {
        return showTime;
    }

    public String getEvent() {
        return event;
    }

    public String[] getValues() {
        return values;
    }

    public User getUser() {
        return user;
    }

    public Value getValue() {
        return value;
    }

    public String getContent() {
        return content;
    }

    public boolean isSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public int getChatType() {
        return chatType;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }
}
