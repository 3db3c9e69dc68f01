/*
 * Declares the package-private player contract for auxiliary video. It extends
 * MediaController.MediaPlayerControl with setting a source by path or Uri, listeners for prepare,
 * completion, error and info, release, and state queries, so one type can describe both the
 * forwarding wrapper and its target.
 */
package com.easefun.polyvsdk.video.auxiliary;

import android.net.Uri;
import android.widget.MediaController;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

interface IPolyvAuxiliaryIjkVideoView extends MediaController.MediaPlayerControl{

    void setRender(int render);

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void stopPlayback();

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

    void setOnErrorListener(IMediaPlayer.OnErrorListener l);

    void setOnInfoListener(IMediaPlayer.OnInfoListener l);

    void release(boolean cleartargetstate);

    boolean isInPlaybackStateForwarding();

    IMediaPlayer getMediaPlayer();

    void clearUri();

    int getStatePauseCode();

    int getCurrentState();

    void setOptionParameters(Object[][] mOptionParameters);
}
