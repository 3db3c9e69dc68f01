/*
 * An IjkVideoView that adds only a settable link to an IPolyvLiveAuxiliaryVideoView. Both
 * constructors pass their arguments straight to the parent, and the getter and setter read and
 * write that one field with no checks.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

/**
 * The player widget inside the auxiliary view, with a back-reference to that view (null until
 * setAuxiliaryVideoView is called).
 */
class PolyvVideoSurfaceContainer extends IjkVideoView implements PolyvVideoViewControl {
    private IPolyvLiveAuxiliaryVideoView auxiliaryVideoView = null;

    public PolyvVideoSurfaceContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument parent constructor exists only from API 21 (Lollipop), so this constructor
     * must only be called on that level or later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvVideoSurfaceContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IPolyvLiveAuxiliaryVideoView getAuxiliaryVideoView() {
        return auxiliaryVideoView;
    }

    /**
     * Overwrites any earlier link. Passing null clears it, so getAuxiliaryVideoView returns null
     * again.
     */
    public void setAuxiliaryVideoView(IPolyvLiveAuxiliaryVideoView auxiliaryVideoView) {
        this.auxiliaryVideoView = auxiliaryVideoView;
    }
}
