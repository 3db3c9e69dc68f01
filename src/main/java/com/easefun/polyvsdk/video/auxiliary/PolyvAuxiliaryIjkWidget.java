/*
 * Gives the IjkVideoView player widget the IPolyvAuxiliaryIjkVideoView type and a field holding an
 * IPolyvAuxiliaryVideoView reference, read and written only through a plain getter and setter.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

class PolyvAuxiliaryIjkWidget extends IjkVideoView implements IPolyvAuxiliaryIjkVideoView {
    /**
     * Null until setAuxiliaryVideoView is called. Nothing in this class reads it except the
     * getter.
     */
    private IPolyvAuxiliaryVideoView auxiliaryVideoView = null;

    public PolyvAuxiliaryIjkWidget(Context context) {
        super(context);
    }

    public PolyvAuxiliaryIjkWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvAuxiliaryIjkWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public IPolyvAuxiliaryVideoView getAuxiliaryVideoView() {
        return auxiliaryVideoView;
    }

    public void setAuxiliaryVideoView(IPolyvAuxiliaryVideoView auxiliaryVideoView) {
        this.auxiliaryVideoView = auxiliaryVideoView;
    }
}
