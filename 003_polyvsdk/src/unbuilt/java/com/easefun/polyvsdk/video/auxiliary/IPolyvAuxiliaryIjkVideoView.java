/*
 * Declares the ijk-player-backed video view: loading by path or URI, ijk listener setters, release
 * and state queries. It extends MediaController.MediaPlayerControl, so implementations must also
 * answer the standard start, pause, seek and position calls.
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

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener);

    void release(boolean cleartargetstate);

    boolean isInPlaybackStateForwarding();

    /**
     * Exposes the underlying IMediaPlayer, so callers can reach player operations that this
     * interface does not declare.
     */
    IMediaPlayer getMediaPlayer();

    void clearUri();

    int getStatePauseCode();

    int getCurrentState();

}
