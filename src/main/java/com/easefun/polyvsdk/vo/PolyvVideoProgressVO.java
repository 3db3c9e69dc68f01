/*
 * Immutable record of a video's saved playback progress and the time that progress was saved,
 * keyed by vid.
 */
package com.easefun.polyvsdk.vo;

/**
 * 视频的播放进度及保存进度的时间
 */
public class PolyvVideoProgressVO {
    private final String vid;
    private final int progress;
    private final long saveTimeMillis;

    /**
     * Stores a save time of 0 when none is known.
     */
    public PolyvVideoProgressVO(String vid, int progress) {
        this(vid, progress, 0);
    }

    /**
     * @param vid            视频vid
     * @param progress       保存的播放进度
     * @param saveTimeMillis 保存进度的时间（毫秒）
     */
    public PolyvVideoProgressVO(String vid, int progress, long saveTimeMillis) {
        this.vid = vid;
        this.progress = progress;
        this.saveTimeMillis = saveTimeMillis;
    }

    public String getVid() {
        return vid;
    }

    public int getProgress() {
        return progress;
    }

    public long getSaveTimeMillis() {
        return saveTimeMillis;
    }
}
