/*
 * A FrameLayout that implements the auxiliary ijk video view interface by forwarding every call to
 * a delegate view. The delegate is assigned through a protected setter. Until it is set, the field
 * is null and any interface call throws NullPointerException. The proxy adds no behaviour of its
 * own: playback control, position and duration queries, listener registration, release and option
 * parameters all return or apply exactly what the delegate does.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * 该类为IPolyvAuxiliaryIjkVideoView的子类的代理类
 */
class AuxiliaryVideoViewProxy extends FrameLayout implements IPolyvAuxiliaryIjkVideoView {

	/*委托子类*/
	private IPolyvAuxiliaryIjkVideoView delegate = null;

	public AuxiliaryVideoViewProxy(Context context) {
		super(context);
	}

	public AuxiliaryVideoViewProxy(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AuxiliaryVideoViewProxy(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public AuxiliaryVideoViewProxy(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/*初始化IPolyvAuxiliaryIjkVideoView的子类*/
	protected void initIPolyvAdvertIjkVideoView(IPolyvAuxiliaryIjkVideoView iAuxiliaryIjkVideoView){
		// Replaces any earlier delegate without releasing it. Later calls go to the new view,
		// while state already given to the old one stays there.
		delegate = iAuxiliaryIjkVideoView;
	}

	/*委托子类*/
	@Override
	public void start() {
		delegate.start();
	}

	/*委托子类*/
	@Override
	public void pause() {
		delegate.pause();
	}

	@Override
	public int getDuration() {
		return delegate.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return delegate.getCurrentPosition();
	}

	@Override
	public void seekTo(int msec) {
		delegate.seekTo(msec);
	}

	@Override
	public boolean isPlaying() {
		return delegate.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return delegate.getBufferPercentage();
	}

	@Override
	public boolean canPause() {
		return delegate.canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return delegate.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return delegate.canSeekForward();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	@Override
	public int getAudioSessionId() {
		// The API-level annotation only marks this as an API 18 method; the call itself is
		// forwarded unchanged.
		return delegate.getAudioSessionId();
	}

	@Override
	public void setRender(int render) {
		delegate.setRender(render);
	}

	@Override
	public void setVideoPath(String path) {
		delegate.setVideoPath(path);
	}

	@Override
	public void setVideoURI(Uri uri) {
		delegate.setVideoURI(uri);
	}

	@Override
	public void stopPlayback() {
		delegate.stopPlayback();
	}

	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		// Listeners are stored on the delegate, not on this view. If the delegate is replaced
		// later, they remain registered on the old one.
		delegate.setOnPreparedListener(l);
	}

	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		delegate.setOnCompletionListener(l);
	}

	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		delegate.setOnErrorListener(l);
	}

	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		delegate.setOnInfoListener(l);
	}

	@Override
	public void release(boolean cleartargetstate) {
		// The flag is passed through unchanged; what it clears is decided by the delegate.
		delegate.release(cleartargetstate);
	}

	@Override
	public boolean isInPlaybackStateForwarding() {
		return delegate.isInPlaybackStateForwarding();
	}

	@Override
	public IMediaPlayer getMediaPlayer() {
		return delegate.getMediaPlayer();
	}

	@Override
	public void clearUri() {
		delegate.clearUri();
	}

	@Override
	public int getStatePauseCode() {
		return delegate.getStatePauseCode();
	}

	@Override
	public int getCurrentState() {
		return delegate.getCurrentState();
	}

	@Override
	public void setOptionParameters(Object[][] mOptionParameters) {
		// The array is handed over unchanged, and its expected layout is defined by the delegate.
		delegate.setOptionParameters(mOptionParameters);
	}
}
