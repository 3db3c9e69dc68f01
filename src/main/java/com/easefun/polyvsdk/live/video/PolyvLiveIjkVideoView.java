/*
 * Adapts IjkVideoView to IPolyvVideoView; inherited members satisfy that whole interface, since
 * none is declared here. The only added state is a reference to an IPolyvLiveVideoView.
 */
package com.easefun.polyvsdk.live.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

class PolyvLiveIjkVideoView extends IjkVideoView implements IPolyvVideoView {
    /**
     * Stays null until setLiveVideoView runs, so callers of getLiveVideoView must allow for null.
     */
    private IPolyvLiveVideoView liveVideoView = null;

    public PolyvLiveIjkVideoView(Context context) {
        super(context);
    }

    public PolyvLiveIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvLiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument super constructor exists only from API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvLiveIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public IPolyvLiveVideoView getLiveVideoView() {
        return liveVideoView;
    }

    public void setLiveVideoView(IPolyvLiveVideoView liveVideoView) {
        this.liveVideoView = liveVideoView;
    }
}
