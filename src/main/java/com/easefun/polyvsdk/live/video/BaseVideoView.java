/*
 * A thin delegation layer: its only state is one delegate reference, and every interface method is
 * a one-line call on it, so behaviour, threading and results all belong to the delegate. The order
 * a subclass must keep is: construct, hand in the delegate, then make any player call. Because the
 * class is package-private, only code in this package can extend it. Handing in a second delegate
 * redirects all later calls, and nothing is carried over from the old one.
 */
package com.easefun.polyvsdk.live.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.misc.ITrackInfo;
import com.easefun.polyvsdk.ijk.widget.media.IMediaController;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;

/**
 * FrameLayout that passes every IPolyvVideoView call to the player view given to
 * initIPolyvIjkVideoView (its child). Subclasses that override a method reach the player with
 * super.x(). No method checks for null, so a call made before that setter throws
 * NullPointerException.
 */
class BaseVideoView extends FrameLayout implements IPolyvVideoView {

	/**
	 * Null until initIPolyvIjkVideoView runs; every method below reads it at call time, so
	 * replacing it redirects all later calls at once.
	 */
	private IPolyvVideoView videoView = null;

	/**
	 * None of the constructors set the delegate; the subclass must do that before any player call.
	 */
	public BaseVideoView(Context context) {
		super(context);
	}

	public BaseVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * The four-argument FrameLayout constructor exists only from API 21, so calling this one on
	 * older devices fails.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	/**
	 * Nothing is detached from a previous delegate here; it simply stops receiving calls from this
	 * view.
	 */
	protected void initIPolyvIjkVideoView(IPolyvVideoView videoView) {
		this.videoView = videoView;
	}

	/**
	 * There are two render entry points, an IRenderView instance and an int render code. Both are
	 * forwarded unchanged, and no choice between them is made here.
	 */
	@Override
	public void setRenderView(IRenderView renderView) {
		videoView.setRenderView(renderView);
	}

	@Override
	public void setRender(int render) {
		videoView.setRender(render);
	}

	@Override
	public void setVideoPath(String path) {
		videoView.setVideoPath(path);
	}

	@Override
	public void setVideoURI(Uri uri) {
		videoView.setVideoURI(uri);
	}

	@Override
	public void stopPlayback() {
		videoView.stopPlayback();
	}

	@Override
	public void setMediaController(IMediaController controller) {
		videoView.setMediaController(controller);
	}

	/**
	 * The raw IMediaPlayer listeners are not kept in this class, so a delegate handed in later
	 * gets none of the earlier ones from here.
	 */
	@Override
	public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
		videoView.setOnPreparedListener(l);
	}

	@Override
	public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
		videoView.setOnCompletionListener(l);
	}

	@Override
	public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
		videoView.setOnErrorListener(l);
	}

	@Override
	public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
		videoView.setOnInfoListener(l);
	}

	/**
	 * releaseWithoutStop and release(boolean) are separate delegate calls; this class does not
	 * track whether either has run.
	 */
	@Override
	public void releaseWithoutStop() {
		videoView.releaseWithoutStop();
	}

	@Override
	public void release(boolean cleartargetstate) {
		videoView.release(cleartargetstate);
	}

	@Override
	public void suspend() {
		videoView.suspend();
	}

	@Override
	public void resume() {
		videoView.resume();
	}

	/**
	 * The three toggle methods return whatever int the delegate returns, and no value is cached
	 * here.
	 */
	@Override
	public int toggleAspectRatio() {
		return videoView.toggleAspectRatio();
	}

	@Override
	public int toggleRender() {
		return videoView.toggleRender();
	}

	@Override
	public int togglePlayer() {
		return videoView.togglePlayer();
	}

	/**
	 * Returns the player exactly as the delegate creates it; this class neither keeps nor releases
	 * it.
	 */
	@Override
	public IMediaPlayer createPlayer(int playerType) {
		return videoView.createPlayer(playerType);
	}

	@Override
	public ITrackInfo[] getTrackInfo() {
		return videoView.getTrackInfo();
	}

	@Override
	public void selectTrack(int track) {
		videoView.selectTrack(track);
	}

	@Override
	public void deselectTrack(int track) {
		videoView.deselectTrack(track);
	}

	/**
	 * Track indexes and types pass through unchanged, so selectTrack, deselectTrack and
	 * getSelectedTrack all use the delegate's numbering.
	 */
	@Override
	public int getSelectedTrack(int trackType) {
		return videoView.getSelectedTrack(trackType);
	}

	@Override
	public boolean isInPlaybackStateForwarding() {
		return videoView.isInPlaybackStateForwarding();
	}

	@Override
	public IRenderView getRenderView() {
		return videoView.getRenderView();
	}

	@Override
	public int getCurrentAspectRatio() {
		return videoView.getCurrentAspectRatio();
	}

	@Override
	public void setCurrentAspectRatio(int aspectRatio) {
		videoView.setCurrentAspectRatio(aspectRatio);
	}

	@Override
	public int getVideoWidth() {
		return videoView.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return videoView.getVideoHeight();
	}

	@Override
	public IMediaPlayer getMediaPlayer() {
		return videoView.getMediaPlayer();
	}

	@Override
	public SurfaceHolder getSurfaceHolder() {
		return videoView.getSurfaceHolder();
	}

	/**
	 * The speed value is forwarded with no range check.
	 */
	@Override
	public void setSpeed(float speed) {
		videoView.setSpeed(speed);
	}

	/**
	 * The pause code and the current state are read from the delegate on every call, never stored.
	 */
	@Override
	public int getStatePauseCode() {
		return videoView.getStatePauseCode();
	}

	@Override
	public int getCurrentState() {
		return videoView.getCurrentState();
	}

	/**
	 * The array reference is passed on without a copy being made here.
	 */
	@Override
	public void setOptionParameters(Object[][] values) {
		videoView.setOptionParameters(values);
	}

	@Override
	public void clearOptionParameters() {
		videoView.clearOptionParameters();
	}

	@Override
	public void clearCanvasInStart(boolean renderingWhenSet) {
		videoView.clearCanvasInStart(renderingWhenSet);
	}

	@Override
	public void setLooping(boolean looping) {
		videoView.setLooping(looping);
	}

	/**
	 * start, pause and seekTo are forwarded with no state check; whether a call fits the current
	 * state is left to the delegate.
	 */
	@Override
	public void start() {
		videoView.start();
	}

	@Override
	public void pause() {
		videoView.pause();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public void seekTo(int pos) {
		videoView.seekTo(pos);
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return videoView.getBufferPercentage();
	}

	@Override
	public boolean canPause() {
		return videoView.canPause();
	}

	@Override
	public boolean canSeekBackward() {
		return videoView.canSeekBackward();
	}

	@Override
	public boolean canSeekForward() {
		return videoView.canSeekForward();
	}

	@Override
	public int getAudioSessionId() {
		return videoView.getAudioSessionId();
	}
}
