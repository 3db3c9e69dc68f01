/*
 * Abstract callback that gets the parsed entity listing recorded files when the request succeeds.
 */
package com.easefun.polyvsdk.live.chat.playback.api.listener;

import com.easefun.polyvsdk.live.chat.playback.api.entity.PolyvLiveRecordFilesEntity;
import com.easefun.polyvsdk.rtmp.chat.util.NetUtilApiListener;

/**
 * 录制文件列表的回调
 */
public abstract class PolyvLiveRecordFilesListener extends NetUtilApiListener {
    public abstract void success(PolyvLiveRecordFilesEntity recordFilesEntity);
}
