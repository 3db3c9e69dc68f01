/*
 * Provides a FrameLayout that implements the auxiliary player contract by passing every call
 * straight to a second IPolyvAuxiliaryIjkVideoView held in one field. The target is supplied
 * through initIPolyvAdvertIjkVideoView. Every interface method, including state queries and
 * listener setters, relays to it and returns its result unchanged, adding no state or checks of
 * its own. The wrapper can therefore sit in a view hierarchy while the player behaviour lives in
 * whichever object is installed.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

class PolyvAuxiliaryForwardingIjkVideoView extends FrameLayout implements IPolyvAuxiliaryIjkVideoView {

	/**
	 * Delegate for every call. It stays null until initIPolyvAdvertIjkVideoView runs, so any
	 * player method invoked before then throws NullPointerException.
	 */
	private IPolyvAuxiliaryIjkVideoView iAuxiliaryIjkVideoView = null;

	/**
	 * The constructors only call the FrameLayout ones and none installs a delegate, so
	 * construction alone leaves the view unusable as a player.
	 */
	public PolyvAuxiliaryForwardingIjkVideoView(Context context) {
		super(context);
	}

	public PolyvAuxiliaryForwardingIjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PolyvAuxiliaryForwardingIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public PolyvAuxiliaryForwardingIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Installs or replaces the delegate and must be called before any other method. Calling it
	 * again redirects later calls, while listeners registered earlier remain on the previous
	 * delegate.
	 */
	protected void initIPolyvAdvertIjkVideoView(IPolyvAuxiliaryIjkVideoView iAuxiliaryIjkVideoView) {
		this.iAuxiliaryIjkVideoView = iAuxiliaryIjkVideoView;
	}

	@Override
	public void start() {
		iAuxiliaryIjkVideoView.start();
	}

	@Override
	public void pause() {
		iAuxiliaryIjkVideoView.pause();
	}

	@Override
	public int getDuration() {
		return iAuxiliaryIjkVideoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return iAuxiliaryIjkVideoView.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		iAuxiliaryIjkVideoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return iAuxiliaryIjkVideoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return iAuxiliaryIjkVideoView.getBufferPercentage();
	}

	@Override
	public boolean canPause() {
		return iAuxiliaryIjkVideoView.canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return iAuxiliaryIjkVideoView.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return iAuxiliaryIjkVideoView.canSeekForward();
	}

	/**
	 * The API-level annotation only affects lint checks; the value still comes from the delegate.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int getAudioSessionId() {
		return iAuxiliaryIjkVideoView.getAudioSessionId();
	}

	@Override
	public void setRender(int render) {
		iAuxiliaryIjkVideoView.setRender(render);
	}

	@Override
	public void setVideoPath(String path) {
		iAuxiliaryIjkVideoView.setVideoPath(path);
	}

	@Override
	public void setVideoURI(Uri uri) {
		iAuxiliaryIjkVideoView.setVideoURI(uri);
	}

	@Override
	public void stopPlayback() {
		iAuxiliaryIjkVideoView.stopPlayback();
	}

	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		iAuxiliaryIjkVideoView.setOnPreparedListener(l);
	}

	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		iAuxiliaryIjkVideoView.setOnCompletionListener(l);
	}

	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		iAuxiliaryIjkVideoView.setOnErrorListener(l);
	}

	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		iAuxiliaryIjkVideoView.setOnInfoListener(l);
	}

	/**
	 * The flag is passed through untouched, so its meaning is defined entirely by the delegate.
	 */
	@Override
	public void release(boolean cleartargetstate) {
		iAuxiliaryIjkVideoView.release(cleartargetstate);
	}

	@Override
	public boolean isInPlaybackStateForwarding() {
		return iAuxiliaryIjkVideoView.isInPlaybackStateForwarding();
	}

	@Override
	public IMediaPlayer getMediaPlayer() {
		return iAuxiliaryIjkVideoView.getMediaPlayer();
	}

	@Override
	public void clearUri() {
		iAuxiliaryIjkVideoView.clearUri();
	}

	@Override
	public int getStatePauseCode() {
		return iAuxiliaryIjkVideoView.getStatePauseCode();
	}

	@Override
	public int getCurrentState() {
		return iAuxiliaryIjkVideoView.getCurrentState();
	}

	@Override
	public void setOptionParameters(Object[][] mOptionParameters) {
		iAuxiliaryIjkVideoView.setOptionParameters(mOptionParameters);
	}
}
