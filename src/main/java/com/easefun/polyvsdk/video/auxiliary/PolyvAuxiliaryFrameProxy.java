/*
 * Makes a FrameLayout usable as an IPolyvAuxiliaryIjkVideoView by forwarding every interface
 * method to a separate delegate supplied through initIPolyvAdvertIjkVideoView. ijkVideoView starts
 * null, so any playback, query or listener method called before that init throws
 * NullPointerException. Return values come straight from the delegate. The listener setters
 * register IMediaPlayer listeners on the delegate instead of storing them here. Subclasses thus
 * sit in layouts as an ordinary container while playback is handled by the delegate.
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
 * The frame is the View placed in layouts; every player operation is answered by the delegate.
 */
class PolyvAuxiliaryFrameProxy extends FrameLayout implements IPolyvAuxiliaryIjkVideoView {
    /**
     * The single delegate. Nothing in this class checks it for null before use.
     */
    private IPolyvAuxiliaryIjkVideoView ijkVideoView = null;

    public PolyvAuxiliaryFrameProxy(Context context) {
        super(context);
    }

    public PolyvAuxiliaryFrameProxy(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PolyvAuxiliaryFrameProxy(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PolyvAuxiliaryFrameProxy(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Must run before any other interface method. A later call sends all following calls to the
     * new delegate. Nothing here adds the delegate to the view hierarchy.
     */
    protected void initIPolyvAdvertIjkVideoView(IPolyvAuxiliaryIjkVideoView ijkVideoView) {
        this.ijkVideoView = ijkVideoView;
    }

    @Override
    public void start() {
        ijkVideoView.start();
    }

    @Override
    public void pause() {
        ijkVideoView.pause();
    }

    @Override
    public int getDuration() {
        return ijkVideoView.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return ijkVideoView.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        ijkVideoView.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return ijkVideoView.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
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
     * The TargetApi annotation only silences lint for API 18; it adds no runtime guard, so the
     * delegate is called on every version.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public int getAudioSessionId() {
        return ijkVideoView.getAudioSessionId();
    }

    @Override
    public void setRender(int render) {
        ijkVideoView.setRender(render);
    }

    @Override
    public void setVideoPath(String path) {
        ijkVideoView.setVideoPath(path);
    }

    @Override
    public void setVideoURI(Uri uri) {
        ijkVideoView.setVideoURI(uri);
    }

    @Override
    public void stopPlayback() {
        ijkVideoView.stopPlayback();
    }

    /**
     * These take IMediaPlayer listeners, a separate family from the IPolyvOn listeners held by the
     * subclass, and pass straight to the delegate.
     */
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

    /**
     * cleartargetstate is forwarded as is; its effect is decided by the delegate.
     */
    @Override
    public void release(boolean cleartargetstate) {
        ijkVideoView.release(cleartargetstate);
    }

    @Override
    public boolean isInPlaybackStateForwarding() {
        return ijkVideoView.isInPlaybackStateForwarding();
    }

    @Override
    public IMediaPlayer getMediaPlayer() {
        return ijkVideoView.getMediaPlayer();
    }

    @Override
    public void clearUri() {
        ijkVideoView.clearUri();
    }

    @Override
    public int getStatePauseCode() {
        return ijkVideoView.getStatePauseCode();
    }

    @Override
    public int getCurrentState() {
        return ijkVideoView.getCurrentState();
    }

    /**
     * The option array is handed over by reference, unchanged and unchecked.
     */
    @Override
    public void setOptionParameters(Object[][] mOptionParameters) {
        ijkVideoView.setOptionParameters(mOptionParameters);
    }
}
