/*
 * Contract for the PPT view that shows slides alongside live or playback video. initParams binds
 * it either to a chat manager and live video view or to a plain video view. Playback slide data is
 * supplied by channel and video id or as a ready list of content entities, and a previous-view
 * list can be read separately. Further setters configure layout swapping with the video view,
 * reconnect limits, error and swap listeners, and the drawing brush.
 */
package com.easefun.polyvsdk.live.chat;

import android.support.annotation.NonNull;

import com.easefun.polyvsdk.live.chat.ppt.api.entity.PolyvLivePPTContentEntity;
import com.easefun.polyvsdk.live.video.PolyvLiveVideoView;
import com.easefun.polyvsdk.video.PolyvVideoView;

import java.util.List;

/**
 * ppt功能接口
 */
public interface IPolyvLivePPTView extends IPolyvPPTView {

    @Deprecated
    void notiActivityPause();

    @Deprecated
    void notiActivityStop();

    // -----------------param---------------------------------
    void initParams(@NonNull PolyvChatManager chatManager, @NonNull PolyvLiveVideoView videoView);

    void initParams(@NonNull PolyvVideoView videoView);

    List<PolyvLivePPTContentEntity> getPrePPTPlaybackData();

    List<PolyvLivePPTContentEntity> getPPTPlaybackData();

    void setPPTPlaybackData(final String channelId, String videoId, boolean isLastView);

    void setPPTPlaybackData(final String channelId, String videoId, boolean isLastView, boolean isHasPreView);

    void setPPTPlaybackData(@NonNull List<PolyvLivePPTContentEntity> pptData);

    void setPPTPlaybackData(@NonNull List<PolyvLivePPTContentEntity> pptData, boolean isLastView);

    /**
     * 该方法已经废弃，请使用{@link #setNextLive(String, String, String, String)}代替
     */
    @Deprecated
    void setFirstLive();

    /**
     * 该方法已经废弃，请使用{@link #initParams(PolyvChatManager, PolyvLiveVideoView)}代替
     */
    @Deprecated
    void setFirstLive(@NonNull PolyvChatManager chatManger, @NonNull PolyvLiveVideoView videoView);

    void setLoadErrorListener(PolyvLivePPTLoadErrorListener listener);

    void setNextLive(final String channelId, String videoId, String sessionId);

    void setNextLive(final String channelId, String videoId, String sessionId, String sign);

    boolean isResumeStatus();

    /**
     * Takes several dark indexes but a single normal index, whereas setPPTViewDefaultIndex below
     * takes one of each.
     */
    void setVideoViewSwapToLayoutIndex(int[] darkIndexes, int normalIndex);

    void setPPTViewDefaultIndex(int normalIndex, int darkIndex);

    void setReconnectCount(int maxAuthCount, int authInterval, int authCount);

    boolean swapLocation(boolean show);

    void setCanSwapListener(PolyvLivePPTCanSwapListener listener);

    void setCloseCamListener(PolyvLiveCloseCamListener listener);

    void clearCanvas(boolean isClearPenData);

    void setLiveAloneListener(PolyvLiveAloneListener listener);

    void openBrush(boolean isOpenBrush);

}
