/*
 * Abstract FrameLayout base for player control bars that the IMediaController calls reach.
 * Subclasses must supply release and destroy, which the existing docs tie to player release and
 * destruction. The nested MediaPlayerControl adds nothing to Android's
 * MediaController.MediaPlayerControl.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.easefun.polyvsdk.ijk.widget.media.IMediaController;

/**
 * 播放器控制栏的基类，由{@link PolyvVideoView#setMediaController(PolyvBaseMediaController)}设置
 */
public abstract class PolyvBaseMediaController extends FrameLayout implements IMediaController {

    public PolyvBaseMediaController(Context context) {
        super(context);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout has this four-argument constructor only from API 21, so callers must check the
     * version first.
     */
    @TargetApi(21)
    public PolyvBaseMediaController(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 释放控制栏，播放器释放时调用
     */
    public abstract void release();

    /**
     * 销毁控制栏，播放器销毁时调用
     */
    public abstract void destroy();

    /**
     * 控制栏所控制的播放器
     */
    public interface MediaPlayerControl extends MediaController.MediaPlayerControl {
    }
}
