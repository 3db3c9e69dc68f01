/*
 * Holds what is known about one channel for playback: fixed channel metadata plus a play type, a
 * live flag and a record list that are assigned after construction.
 */
package com.easefun.polyvsdk.live.chat.playback.api.entity;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLiveMessageEntity;

public class PolyvLivePlaybackEntity {
    /**
     * Codes stored in playType, distinguishing live from playback, each with and without ppt.
     */
    public static final int PLAYTYPE_LIVE = 11;
    public static final int PLAYTYPE_PPT_LIVE = 12;
    public static final int PLAYTYPE_PLAYBACK = 13;
    public static final int PLAYTYPE_PPT_PLAYBACK = 14;
    public int playType;
    public boolean isLiving;//当前是否在直播
    @Deprecated
    public PolyvLiveMessageEntity liveMessageEntity;
    public PolyvLiveRecordFilesEntity recordFilesEntity;//回放列表
    public final PolyvLiveChannelJsonEntity channelJsonEntity;//频道信息

    /**
     * Only the channel metadata is required; playType starts at 0, which matches none of the
     * constants, until it is assigned.
     */
    public PolyvLivePlaybackEntity(PolyvLiveChannelJsonEntity channelJsonEntity) {
        this.channelJsonEntity = channelJsonEntity;
    }

    @Override
    public String toString() {
        return "PolyvLivePlaybackEntity{" +
                "playType=" + playType +
                ", isLiving=" + isLiving +
                ", liveMessageEntity=" + liveMessageEntity +
                ", recordFilesEntity=" + recordFilesEntity +
                ", channelJsonEntity=" + channelJsonEntity +
                '}';
    }
}
