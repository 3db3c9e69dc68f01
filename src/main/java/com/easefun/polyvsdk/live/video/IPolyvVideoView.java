package com.easefun.polyvsdk.live.video;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.easefun.polyvsdk.ijk.widget.media.IRenderView;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.misc.ITrackInfo;

/**
 * Lower-level view contract, implemented by PolyvLiveIjkVideoView on top of IjkVideoView.
 */
public interface IPolyvVideoView extends MediaController.MediaPlayerControl {
	void setRenderView(IRenderView renderView);

	void setRender(int render);

	void setVideoPath(String path);

	void setVideoURI(Uri uri);

	void stopPlayback();

	/**
	 * Takes the ijk controller type, unlike IPolyvLiveVideoView, where this form is deprecated.
	 */
	void setMediaController(com.easefun.polyvsdk.ijk.widget.media.IMediaController controller);

	/**
	 * Register a callback to be invoked when the media file
	 * is loaded and ready to go.
	 *
	 * @param l The callback that will be run
	 */
	void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

	/**
	 * Register a callback to be invoked when the end of a media file
	 * has been reached during playback.
	 *
	 * @param l The callback that will be run
	 */
	void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

	/**
	 * Register a callback to be invoked when an error occurs
	 * during playback or setup.
	 *
	 * @param l The callback that will be run
	 */
	void setOnErrorListener(IMediaPlayer.OnErrorListener l);

	/**
	 * Register a callback to be invoked when an informational event
	 * occurs during playback or setup.
	 *
	 * @param l The callback that will be run
	 */
	void setOnInfoListener(IMediaPlayer.OnInfoListener l);

	/**
	 * Declared separately from release(boolean), so callers choose whether playback is stopped
	 * first.
	 */
	void releaseWithoutStop();

	void release(boolean cleartargetstate);

	void suspend();

	void resume();

	int toggleAspectRatio();

	int toggleRender();

	int togglePlayer();

	IMediaPlayer createPlayer(int playerType);

	ITrackInfo[] getTrackInfo();

	/**
	 * deselectTrack and getSelectedTrack below work with the same int track identifiers as this
	 * method.
	 */
	void selectTrack(int track);

	void deselectTrack(int track);

	int getSelectedTrack(int trackType);

	boolean isInPlaybackStateForwarding();

	IRenderView getRenderView();

	int getCurrentAspectRatio();

	void setCurrentAspectRatio(int aspectRatio);

	int getVideoWidth();

	int getVideoHeight();

	IMediaPlayer getMediaPlayer();

	SurfaceHolder getSurfaceHolder();

	/**
	 * 设置播放速度
	 *
	 * @param speed 播放速度
	 */
	@TargetApi(Build.VERSION_CODES.M)
	void setSpeed(float speed);

	/**
	 * 获取当前的暂停状态码
	 *
	 * @return 暂停状态码
	 */
	int getStatePauseCode();

	/**
	 * Returns a raw int state. getStatePauseCode above returns a separate code for the paused
	 * case.
	 */
	int getCurrentState();

	/**
	 * Each inner array is one entry. clearOptionParameters below drops what was set here.
	 */
	void setOptionParameters(Object[][] values);

	void clearOptionParameters();

	/**
	 * 是否需要在开始时用canvas清除画面
	 *
	 * @param renderingWhenSet
	 */
	void clearCanvasInStart(boolean renderingWhenSet);

	/**
	 * 设置播放器是否循环播放
	 * @param looping true循环播放，false不循环
	 */
	void setLooping(boolean looping);
}
