/*
 * A FrameLayout that exposes the CameraLivingView contract while owning none of the camera logic
 * itself. A concrete CameraLivingView is attached once through the protected initializer. After
 * that, every interface method, including lifecycle, configuration, camera control and touch
 * handling, passes straight through to it and returns its result unchanged. The layout keeps no
 * state besides that reference, so the order of calls and any rules about them are set by the
 * delegate.
 */
package com.easefun.polyvsdk.rtmp.core.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.easefun.polyvsdk.rtmp.sopcast.audio.OnAudioDenoiseListener;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraData;
import com.easefun.polyvsdk.rtmp.sopcast.camera.CameraOpenListener;
import com.easefun.polyvsdk.rtmp.sopcast.camera.focus.FocusPieView;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.AudioConfig;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.CameraConfiguration;
import com.easefun.polyvsdk.rtmp.sopcast.configuration.VideoConfiguration;
import com.easefun.polyvsdk.rtmp.sopcast.living.listener.LivingStartListener;
import com.easefun.polyvsdk.rtmp.sopcast.stream.packer.Packer;
import com.easefun.polyvsdk.rtmp.sopcast.stream.sender.Sender;
import com.easefun.polyvsdk.rtmp.sopcast.video.TakePictureListener;
import com.easefun.polyvsdk.rtmp.sopcast.video.effect.Effect;
import com.easefun.polyvsdk.rtmp.sopcast.watermark.Watermark;

/**
 * 所有调用都转发给通过 initIPolyvCameraLivingView 设置的实现
 */
class LivingCameraLayout extends FrameLayout implements CameraLivingView {
	/**
	 * Stays null until initIPolyvCameraLivingView is called. Every forwarding method dereferences
	 * it, so any call before that throws NullPointerException.
	 */
	private CameraLivingView cameraLivingView = null;

	/**
	 * None of the three view constructors sets the delegate. Code that creates the layout must
	 * attach one before calling any CameraLivingView method.
	 */
	public LivingCameraLayout(Context context) {
		super(context);
	}

	public LivingCameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LivingCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	/**
	 * Protected, so subclasses or same-package code choose the implementation. A later call
	 * replaces the delegate without releasing the previous one.
	 */
	protected void initIPolyvCameraLivingView(CameraLivingView cameraLivingView) {
		this.cameraLivingView = cameraLivingView;
	}

	@Override
	public void init() {
		cameraLivingView.init();
	}

	@Override
	public void setLivingStartListener(LivingStartListener livingStartListener) {
		cameraLivingView.setLivingStartListener(livingStartListener);
	}

	@Override
	public void setPacker(Packer packer) {
		cameraLivingView.setPacker(packer);
	}

	@Override
	public void setSender(Sender sender) {
		cameraLivingView.setSender(sender);
	}

	@Override
	public void setVideoConfiguration(VideoConfiguration videoConfiguration) {
		cameraLivingView.setVideoConfiguration(videoConfiguration);
	}

	@Override
	public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
		cameraLivingView.setCameraConfiguration(cameraConfiguration);
	}

	@Override
	public void setAudioConfiguration(AudioConfig audioConfiguration) {
		cameraLivingView.setAudioConfiguration(audioConfiguration);
	}

	@Override
	public void start() {
		cameraLivingView.start();
	}

	@Override
	public void stop() {
		cameraLivingView.stop();
	}

	@Override
	public void pause() {
		cameraLivingView.pause();
	}

	@Override
	public void resume() {
		cameraLivingView.resume();
	}

	/**
	 * The flag is passed through as is. isMute reads the state back from the delegate rather than
	 * from a local copy.
	 */
	@Override
	public void mute(boolean openMute) {
		cameraLivingView.mute(openMute);
	}

	@Override
	public boolean isMute() {
		return cameraLivingView.isMute();
	}

	@Override
	public void setOnAudioDenoiseListener(OnAudioDenoiseListener listener) {
		cameraLivingView.setOnAudioDenoiseListener(listener);
	}

	@Override
	public void setEffect(Effect effect) {
		cameraLivingView.setEffect(effect);
	}

	@Override
	public void setWatermark(Watermark watermark) {
		cameraLivingView.setWatermark(watermark);
	}

	/**
	 * Whether the bitrate change was accepted is decided entirely by the delegate.
	 */
	@Override
	public boolean setVideoBps(int bps) {
		return cameraLivingView.setVideoBps(bps);
	}


	@Override
	public void setCameraOpenListener(CameraOpenListener openListener) {
		cameraLivingView.setCameraOpenListener(openListener);
	}


	@Override
	public void switchCamera() {
		cameraLivingView.switchCamera();
	}

	@Override
	public CameraData getCameraData() {
		return cameraLivingView.getCameraData();
	}

	@Override
	public void switchFocusMode() {
		cameraLivingView.switchFocusMode();
	}

	@Override
	public void switchTorch() {
		cameraLivingView.switchTorch();
	}

	@Override
	public void setOpenMirrorMode(boolean openMirrorMode) {
		cameraLivingView.setOpenMirrorMode(openMirrorMode);
	}

	@Override
	public void setFocusPieRing(FocusPieView pieRing) {
		cameraLivingView.setFocusPieRing(pieRing);
	}

	@Override
	public void setAspectRatio(int aspectRatio) {
		cameraLivingView.setAspectRatio(aspectRatio);
	}

	@Override
	public void takePicture() {
		cameraLivingView.takePicture();
	}

	@Override
	public void setTakePictureListener(TakePictureListener pictureListener) {
		cameraLivingView.setTakePictureListener(pictureListener);
	}

	@Override
	public void release() {
		// The delegate reference is kept after release, so later calls still reach the released
		// instance.
		cameraLivingView.release();
	}

	/**
	 * This class does not override FrameLayout's onTouchEvent. The delegate sees touch events only
	 * when a caller routes them through this method.
	 */
	@Override
	public boolean callOnTouchEvent(MotionEvent event) {
		return cameraLivingView.callOnTouchEvent(event);
	}

}
