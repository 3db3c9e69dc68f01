/*
 * Declares what an ijk-backed video view offers on top of IPolyvMediaPlayerControl. It can load a
 * source from a path, from a Uri with optional headers, or from a byte array, and it can pick how
 * frames are rendered. It also wires IMediaPlayer listeners and controls tracks, aspect ratio,
 * speed, looping and screenshots. Playback state comes back as a plain int from getCurrentState,
 * and the codes to compare it with come from the getState*Code getters rather than from shared
 * constants.
 */
package com.easefun.polyvsdk.video;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.easefun.polyvsdk.ijk.widget.media.IMediaController;
import com.easefun.polyvsdk.ijk.widget.media.IRenderView;
import com.easefun.polyvsdk.ijk.widget.media.IjkVideoView;
import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyv.mediasdk.player.IjkMediaPlayer;
import com.easefun.polyv.mediasdk.player.misc.ITrackInfo;

import java.util.Map;

public interface IPolyvIjkVideoView extends IPolyvMediaPlayerControl {
    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void setVideoURI(Uri uri, Map<String, String> headers);

    /**
     * Deprecated. setRender takes an int selector instead of an IRenderView instance, and
     * getRenderView reads back the view in use.
     */
    @Deprecated
    void setRenderView(IRenderView renderView);

    /**
     * Media can be handed over as raw bytes with a prefix URL string and headers, so playback does
     * not need a file path or a Uri.
     */
    void setVideoContentPrefixURLString(String prefixUrl, byte[] content, Map<String, String> headers);

    void setRender(int render);

    IjkMediaPlayer getIjkMediaPlayer();

    void stopPlayback();

    void setMediaController(IMediaController controller);

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    /**
     * Two release entry points exist: one takes a flag about clearing the target state, and the
     * other is named as skipping the stop step.
     */
    void releaseWithoutStop();

    void release(boolean clearTargetState);

    void suspend();

    void resume();

    int toggleAspectRatio();

    int toggleRender();

    int togglePlayer();

    IMediaPlayer createPlayer(int playerType);

    ITrackInfo[] getTrackInfo();

    void selectTrack(int stream);

    void deselectTrack(int stream);

    int getSelectedTrack(int trackType);

    boolean isInPlaybackStateForwarding();

    IRenderView getRenderView();

    int getCurrentAspectRatio();

    void setCurrentAspectRatio(int aspectRatio);

    int getVideoWidth();

    int getVideoHeight();

    IMediaPlayer getMediaPlayer();

    SurfaceHolder getSurfaceHolder();

    void setSpeed(float speed);

    float getSpeed();

    /**
     * Compare getCurrentState() against these getters instead of hard-coding numbers, because the
     * interface exposes the codes only through methods.
     */
    int getStateIdleCode();

    int getStatePreparingCode();

    int getStatePreparedCode();

    int getStatePauseCode();

    int getStatePlaybackCompletedCode();

    int getCurrentState();

    /**
     * Options go in as a two-dimensional Object array, and clearOptionParameters is the matching
     * way to drop them.
     */
    void setOptionParameters(Object[][] optionParameters);

    void clearOptionParameters();

    void clearCanvasInStart(boolean clear);

    void setLooping(boolean looping);

    void setIjkLogLevel(int logLevel);

    void removeRenderView();

    void setOnSurfaceUpdateListener(IjkVideoView.OnSurfaceUpdateListener listener);

    /**
     * Three screenshot overloads: no argument, drawing into a caller-supplied Bitmap, or at a
     * given width and height.
     */
    Bitmap screenshot();

    Bitmap screenshot(Bitmap bitmap);

    Bitmap screenshot(int width, int height);

    long getTrafficStatisticByteCount();

    void setMinFrames(int minFrames);
}
