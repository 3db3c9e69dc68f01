/*
 * Package-private view that reuses PolyvIjkVideoView as the player behind
 * IPolyvAuxiliaryIjkVideoView. Because it declares none of the interface methods itself, inherited
 * methods must supply all of them. It adds only a settable reference to an
 * IPolyvAuxiliaryVideoView, which stays null until setPolyvAdvertVideoView is called.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.content.Context;
import android.util.AttributeSet;

import com.easefun.polyvsdk.video.PolyvIjkVideoView;

class PolyvAuxiliaryIjkVideoView extends PolyvIjkVideoView implements IPolyvAuxiliaryIjkVideoView {

	private IPolyvAuxiliaryVideoView polyvAdvertVideoView = null;

	public PolyvAuxiliaryIjkVideoView(Context context) {
		super(context);
	}

	public PolyvAuxiliaryIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PolyvAuxiliaryIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public IPolyvAuxiliaryVideoView getPolyvAdvertVideoView() {
		return polyvAdvertVideoView;
	}

	public void setPolyvAdvertVideoView(IPolyvAuxiliaryVideoView polyvAdvertVideoView) {
		this.polyvAdvertVideoView = polyvAdvertVideoView;
	}
}
