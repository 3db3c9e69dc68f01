/*
 * Declares a package-private contract for a video view that plays a path or URI through an
 * IMediaPlayer, registers player callbacks, and exposes its surface and playback state.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

/**
 * Inheriting MediaController.MediaPlayerControl lets an Android MediaController drive any
 * implementation directly, while package-private visibility keeps the type usable only within this
 * package.
 */
interface IPolyvLiveAuxiliaryIjkVideoView extends MediaController.MediaPlayerControl {
    void setRender(int render);

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void stopPlayback();

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void release(boolean clearTargetState);

    boolean isInPlaybackStateForwarding();

    IMediaPlayer getMediaPlayer();

    SurfaceHolder getSurfaceHolder();

    void clearUri();

    int getStatePauseCode();

    int getCurrentState();
}
