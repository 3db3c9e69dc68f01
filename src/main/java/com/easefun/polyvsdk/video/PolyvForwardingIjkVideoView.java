/*
 * Relays every player and view call to one IPolyvIjkVideoView child and hands back its results
 * unchanged, so callers can drive playback through this layout while the work happens in the
 * child. The only state is the child reference, and no method caches values, checks state or adds
 * logic of its own. setIjkVideoView only stores that reference and does not add the child to this
 * layout's view hierarchy.
 */
package com.easefun.polyvsdk.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;
import com.easefun.polyv.mediasdk.player.misc.ITrackInfo;
import com.easefun.polyvsdk.ijk.widget.media.IMediaController;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;

import java.util.Map;

/**
 * FrameLayout that passes every IPolyvIjkVideoView call, and the MediaPlayerControl calls, to the
 * child given to {@link #setIjkVideoView(IPolyvIjkVideoView)}. No method checks for null, so a call
 * made before that setter throws NullPointerException.
 */
class PolyvForwardingIjkVideoView extends FrameLayout implements IPolyvIjkVideoView {

    /**
     * The single piece of state. Each method reads it afresh, so after setIjkVideoView swaps the
     * child, the very next call reaches the new one.
     */
    private IPolyvIjkVideoView ijkVideoView = null;

    /**
     * All four constructors only pass their arguments to FrameLayout, and none of them sets the
     * child.
     */
    public PolyvForwardingIjkVideoView(Context context) {
        super(context);
    }

    public PolyvForwardingIjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvForwardingIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * FrameLayout gained this four-argument constructor in API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvForwardingIjkVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Sets the child every call goes to. Calling it again replaces the child; listeners, paths and
     * options already given stay on the old one.
     */
    protected void setIjkVideoView(IPolyvIjkVideoView ijkVideoView) {
        this.ijkVideoView = ijkVideoView;
    }

    // <editor-fold defaultstate="collapsed" desc="MediaController.MediaPlayerControl">
    @Override
    public void start() {
        // Playback calls go straight to the child without checking the current state, so the
        // child's behaviour when it is not ready shows through unchanged.
        ijkVideoView.start();
    }

    @Override
    public void pause() {
        ijkVideoView.pause();
    }

    @Override
    public int getDuration() {
        // Duration and position come from the child on every call and are in whatever units it
        // reports; nothing is cached.
        return ijkVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return ijkVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        // pos is passed unchanged, with no clamping to getDuration() at this layer.
        ijkVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return ijkVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // The percentage is whatever the child returns; this layer does not bound it.
        return ijkVideoView.getBufferPercentage();
    }

    @Override
    public boolean canPause() {
        return ijkVideoView.canPause();
    }

    @Override
    public boolean canSeekBackward() {
        return ijkVideoView.canSeekBackward();
    }

    @Override
    public boolean canSeekForward() {
        return ijkVideoView.canSeekForward();
    }

    /**
     * The annotation covers API 18, where MediaPlayerControl gained getAudioSessionId; the call
     * itself is a plain forward.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public int getAudioSessionId() {
        return ijkVideoView.getAudioSessionId();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="IPolyvIjkVideoView">
    @Override
    public void setVideoPath(String path) {
        // Path and uri setters hand the source to the child as given, and header maps are passed
        // by reference, not copied.
        ijkVideoView.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        ijkVideoView.setVideoURI(uri);
    }

    @Override
    public void setVideoURI(Uri uri, Map<String, String> headers) {
        ijkVideoView.setVideoURI(uri, headers);
    }

    @Deprecated
    @Override
    public void setRenderView(IRenderView renderView) {
        ijkVideoView.setRenderView(renderView);
    }

    @Override
    public void setVideoContentPrefixURLString(String prefixUrl, byte[] content, Map<String, String> headers) {
        // content is the caller's own array, so if the child keeps it, changing the array after
        // this call changes what the child holds.
        ijkVideoView.setVideoContentPrefixURLString(prefixUrl, content, headers);
    }

    @Override
    public void setRender(int render) {
        ijkVideoView.setRender(render);
    }

    /**
     * Returns the child's player object directly, so callers act on it without going through this
     * layout.
     */
    @Override
    public IjkMediaPlayer getIjkMediaPlayer() {
        return ijkVideoView.getIjkMediaPlayer();
    }

    @Override
    public void stopPlayback() {
        ijkVideoView.stopPlayback();
    }

    @Override
    public void setMediaController(IMediaController controller) {
        // The controller goes to the child, and this layout keeps no reference to it.
        ijkVideoView.setMediaController(controller);
    }

    @Override
    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        ijkVideoView.setOnPreparedListener(listener);
    }

    @Override
    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        ijkVideoView.setOnCompletionListener(listener);
    }

    @Override
    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        ijkVideoView.setOnErrorListener(listener);
    }

    @Override
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        ijkVideoView.setOnInfoListener(listener);
    }

    @Override
    public void releaseWithoutStop() {
        ijkVideoView.releaseWithoutStop();
    }

    /**
     * clearTargetState is passed through; what it clears is decided by the child.
     */
    @Override
    public void release(boolean clearTargetState) {
        ijkVideoView.release(clearTargetState);
    }

    @Override
    public void suspend() {
        ijkVideoView.suspend();
    }

    @Override
    public void resume() {
        ijkVideoView.resume();
    }

    /**
     * The toggles return the child's int result as is, and this layer does not map it to any
     * constant.
     */
    @Override
    public int toggleAspectRatio() {
        return ijkVideoView.toggleAspectRatio();
    }

    @Override
    public int toggleRender() {
        return ijkVideoView.toggleRender();
    }

    @Override
    public int togglePlayer() {
        return ijkVideoView.togglePlayer();
    }

    /**
     * playerType is not checked here; the returned player is the one the child creates.
     */
    @Override
    public IMediaPlayer createPlayer(int playerType) {
        return ijkVideoView.createPlayer(playerType);
    }

    @Override
    public ITrackInfo[] getTrackInfo() {
        return ijkVideoView.getTrackInfo();
    }

    /**
     * Track selection passes stream indices straight through, and which indices are valid depends
     * on the child's getTrackInfo().
     */
    @Override
    public void selectTrack(int stream) {
        ijkVideoView.selectTrack(stream);
    }

    @Override
    public void deselectTrack(int stream) {
        ijkVideoView.deselectTrack(stream);
    }

    @Override
    public int getSelectedTrack(int trackType) {
        return ijkVideoView.getSelectedTrack(trackType);
    }

    /**
     * The answer reflects only the child's state, because this layout has no playback state of its
     * own.
     */
    @Override
    public boolean isInPlaybackStateForwarding() {
        return ijkVideoView.isInPlaybackStateForwarding();
    }

    @Override
    public IRenderView getRenderView() {
        return ijkVideoView.getRenderView();
    }

    @Override
    public int getCurrentAspectRatio() {
        return ijkVideoView.getCurrentAspectRatio();
    }

    /**
     * aspectRatio is not validated here.
     */
    @Override
    public void setCurrentAspectRatio(int aspectRatio) {
        ijkVideoView.setCurrentAspectRatio(aspectRatio);
    }

    @Override
    public int getVideoWidth() {
        return ijkVideoView.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return ijkVideoView.getVideoHeight();
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return ijkVideoView.getMediaPlayer();
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return ijkVideoView.getSurfaceHolder();
    }

    /**
     * speed is forwarded without range checks, and getSpeed reads back the child's value.
     */
    @Override
    public void setSpeed(float speed) {
        ijkVideoView.setSpeed(speed);
    }

    @Override
    public float getSpeed() {
        return ijkVideoView.getSpeed();
    }

    /**
     * These getters expose the child's state constants, so callers can compare them with
     * getCurrentState() instead of fixed numbers.
     */
    @Override
    public int getStateIdleCode() {
        return ijkVideoView.getStateIdleCode();
    }

    @Override
    public int getStatePreparingCode() {
        return ijkVideoView.getStatePreparingCode();
    }

    @Override
    public int getStatePreparedCode() {
        return ijkVideoView.getStatePreparedCode();
    }

    @Override
    public int getStatePauseCode() {
        return ijkVideoView.getStatePauseCode();
    }

    @Override
    public int getStatePlaybackCompletedCode() {
        return ijkVideoView.getStatePlaybackCompletedCode();
    }

    @Override
    public int getCurrentState() {
        return ijkVideoView.getCurrentState();
    }

    /**
     * The Object[][] is the caller's own reference, and clearOptionParameters likewise acts only
     * on the child.
     */
    @Override
    public void setOptionParameters(Object[][] optionParameters) {
        ijkVideoView.setOptionParameters(optionParameters);
    }

    @Override
    public void clearOptionParameters() {
        ijkVideoView.clearOptionParameters();
    }

    /**
     * The flag is stored or used by the child; nothing is kept here.
     */
    @Override
    public void clearCanvasInStart(boolean clear) {
        ijkVideoView.clearCanvasInStart(clear);
    }

    @Override
    public void setLooping(boolean looping) {
        ijkVideoView.setLooping(looping);
    }

    @Override
    public void setIjkLogLevel(int logLevel) {
        ijkVideoView.setIjkLogLevel(logLevel);
    }

    @Override
    public void removeRenderView() {
        ijkVideoView.removeRenderView();
    }

    @Override
    public void setOnSurfaceUpdateListener(IjkVideoView.OnSurfaceUpdateListener listener) {
        ijkVideoView.setOnSurfaceUpdateListener(listener);
    }

    /**
     * Each screenshot overload calls its twin on the child, and any sizing or bitmap reuse is up
     * to the child.
     */
    @Override
    public Bitmap screenshot() {
        return ijkVideoView.screenshot();
    }

    @Override
    public Bitmap screenshot(Bitmap bitmap) {
        return ijkVideoView.screenshot(bitmap);
    }

    @Override
    public Bitmap screenshot(int width, int height) {
        return ijkVideoView.screenshot(width, height);
    }

    /**
     * The byte count is read from the child on each call, and this layer keeps no running total.
     */
    @Override
    public long getTrafficStatisticByteCount() {
        return ijkVideoView.getTrafficStatisticByteCount();
    }

    /**
     * minFrames goes to the child unchanged.
     */
    @Override
    public void setMinFrames(int minFrames) {
        ijkVideoView.setMinFrames(minFrames);
    }
    // </editor-fold>
}
