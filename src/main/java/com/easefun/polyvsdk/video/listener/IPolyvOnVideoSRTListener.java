package com.easefun.polyvsdk.video.listener;

import android.support.annotation.MainThread;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.srt.PolyvSRTItemVO;

import java.util.List;
import java.util.Map;

/**
 * Abstract listener for subtitle display with three callbacks whose bodies are all empty, so a
 * subclass overrides only the ones it uses. One passes a single item (deprecated), one a list, and
 * one a map keyed by subtitle name for double subtitles. A null argument means the shown subtitles
 * should be cleared.
 */
public abstract class IPolyvOnVideoSRTListener {
    /**
     * 字幕展示，单字幕展示
     * 实际上是开始显示的字幕和结束显示的字幕
     * 一般是字幕开始显示时回调一次展示内容，结束显示再回调一次清空内容
     *
     * @param subTitleItem 字幕内容，null表示清空
     */
    @Deprecated
    @MainThread
    public void onVideoSRT(@Nullable PolyvSRTItemVO subTitleItem) {
    }

    /**
     * 【推荐】字幕展示，多字幕展示
     * 实际上是开始显示的字幕和结束显示的字幕
     * 和{@link #onVideoSRT(PolyvSRTItemVO)}的区别是多了“结束显示”。
     *
     * @param subTitleItems 字幕内容，null表示清空
     */
    public void onVideoSRT(@Nullable List<PolyvSRTItemVO> subTitleItems) {
    }

    /**
     * 双字幕展示，字幕集合的Map，key为字幕名称，Value为对应的字幕内容
     * 实际上是开始显示的字幕
     *
     * @param subTitleItems
     */
    public void onVideoSRTWithDouble(@Nullable Map<String, List<PolyvSRTItemVO>> subTitleItems) {
    }

}
