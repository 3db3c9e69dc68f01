/*
 * Declares a package-private playback contract that extends Android's MediaPlayerControl with
 * ijkplayer-specific setup: picking a render, setting a source by path or Uri, registering
 * IMediaPlayer listeners, releasing, and reading player state and pause codes.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.net.Uri;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;

interface IPolyvAuxiliaryIjkVideoView extends MediaController.MediaPlayerControl {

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

    /**
     * Exposes the underlying IMediaPlayer itself, so callers can reach the player beyond what the
     * MediaPlayerControl methods offer.
     */
    IMediaPlayer getMediaPlayer();

    void clearUri();

    int getStatePauseCode();

    int getCurrentState();

    void setOptionParameters(Object[][] options);
}
