/*
 * Declares the chat manager contract. login and pptLogin open a session for a channel with a
 * nickname and an authorization, with an optional session id. After that, the send methods push
 * chat, question and link-mic join messages and return whether the send went out, and disconnect
 * ends the session. The getters expose the logged-in identity, and the setters register listener
 * types nested in PolyvChatManager.
 */
package com.easefun.polyvsdk.live.chat;

import com.easefun.polyvsdk.rtmp.chat.PolyvChatMessage;

/**
 * 聊天信息管理器接口
 */
public interface IPolyvChatManager {

    public boolean sendQuestionMsg(PolyvChatMessage polyvChatMessage);

    public boolean isUsedUid(String uid);

    public boolean isRequestStatus();

    public String getJRLinkMicUid();

    public boolean sendJoinLeave(final String status);

    /**
     * The two-argument form adds a forceSend flag that the one-argument form leaves out.
     */
    public boolean sendJoinLeave(final String status, final boolean forceSend);

    public boolean sendJoinRequest(final String status);

    public void setLinkMicrophoneListener(PolyvChatManager.LinkMicrophoneListener linkMicrophoneListener);

    public String getUserType();

    public String getPic();

    public String getNickName();

    public String getChannelId();

    public String getUid();

    public String getRecUid();

    public String getLMSSocketId();

    public void clearLMSSocketId();

    public String getUserId();

    public void pptLogin(String channelID, String nickName, final String authorizarion);

    public void pptLogin(String channelID, String nickName, final String authorizarion, final String sessionId);

    public void login(String channelID, String nickName, final String authorizarion);

    public void login(String channelID, String nickName, final String authorizarion, final String sessionId);

    public void disconnect();

    /**
     * 发送聊天信息
     * @param polyvChatMessage 消息内容实体类
     * @return true : 发送成功 / false : 发送失败
     */
    public boolean sendChatMsg(PolyvChatMessage polyvChatMessage);

    /**
     * 发送聊天消息
     * @param polyvChatMessage 消息内容实体类
     */
    public boolean sendChatMessage(PolyvChatMessage polyvChatMessage);

    public void setOnChatManagerListener(PolyvChatManager.ChatManagerListener chatManagerListener);

}
