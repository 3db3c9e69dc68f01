/*
 * Extends the ijk video view with a single stored reference to an IPolyvVideoView, so code holding
 * this view can reach the player object that owns it. The constructors only forward to the
 * superclass.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

class PolyvIjkVideoView extends IjkVideoView implements IPolyvIjkVideoView {
    /**
     * Stays null until setPolyvVideoView is called, and the getter returns it unchecked.
     */
    private IPolyvVideoView polyvVideoView = null;

    public PolyvIjkVideoView(Context context) {
        super(context);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public IPolyvVideoView getPolyvVideoView() {
        return polyvVideoView;
    }

    @Override
    public void setPolyvVideoView(IPolyvVideoView view) {
        this.polyvVideoView = view;
    }
}
