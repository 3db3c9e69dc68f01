/*
 * Declares four link-mic channel events: joining, leaving, and remote users joining or going
 * offline.
 */
package com.easefun.polyvsdk.live.chat.linkmic.module;

/**
 * 连麦事件的回调，在连麦的工作线程上调用
 */
public interface AGEventHandler {
    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    void onLeaveChannel();

    void onUserJoined(int uid, int elapsed);

    void onUserOffline(int uid, int reason);
}
