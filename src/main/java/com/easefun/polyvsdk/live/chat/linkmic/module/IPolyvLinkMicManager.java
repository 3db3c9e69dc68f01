package com.easefun.polyvsdk.live.chat.linkmic.module;

import android.view.ViewGroup;

/**
 * 连麦管理：加入/离开连麦频道，本地视频，连麦事件
 */
public interface IPolyvLinkMicManager {
    /**
     * @return 0 on success
     */
    int enableLocalVideo(boolean enabled);

    void addEventHandler(AGEventHandler handler);

    void removeEventHandler(AGEventHandler handler);

    void joinChannel(String channel);

    void leaveChannel();

    /**
     * Leaves the channel, stops the preview and takes the local video view off parent.
     */
    void destroy(ViewGroup parent);

    /**
     * @return the uid of this user in the link-mic channel
     */
    String getLinkMicUid();

    boolean isJoinStatus();

    /**
     * Adds the (hidden) local video view to parent.
     */
    void setupParentView(ViewGroup parent);
}
