/*
 * Contract for a chat client that logs in to a room, sends messages, disconnects, and reports
 * status and messages to one listener.
 */
package com.easefun.polyvsdk.rtmp.chat;

public interface IPolyvChatManager {


    void login(String userId, String roomId,String nickName);

    void login(String userId, String roomId,String nickName,String imageUrl);

    void disconnect();

    boolean sendChatMsg(PolyvChatMessage msg);

    void setOnChatManagerListener(PolyvChatManager.ChatManagerListener listener);
}
