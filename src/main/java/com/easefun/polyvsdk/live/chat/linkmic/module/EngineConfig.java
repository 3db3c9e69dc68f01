package com.easefun.polyvsdk.live.chat.linkmic.module;

/**
 * The link-mic state shared by the worker thread and the managers: this user's uid in the
 * channel (0 until the engine has assigned one) and the channel joined (null when none).
 */
public class EngineConfig {
    public int mUid;
    public String mChannel;
}
