/*
 * Lists the player operations PolyvLiveAuxiliaryVideoView needs from the surface container it
 * builds and hands to its base class: render and source setup, listener registration, release,
 * state queries, and the surface holder used to clear frames.
 */
package com.easefun.polyvsdk.live.video.auxiliary;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;

interface PolyvVideoViewControl extends MediaController.MediaPlayerControl {

    void setRender(int i);

    void setVideoPath(String path);

    void setVideoURI(Uri uri);

    void stopPlayback();

    void setOnPreparedListener(IMediaPlayer.OnPreparedListener preparedListener);

    void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(IMediaPlayer.OnErrorListener listener);

    void setOnInfoListener(IMediaPlayer.OnInfoListener listener);

    void release(boolean cleartargetstate);

    boolean isInPlaybackStateForwarding();

    IMediaPlayer getMediaPlayer();

    SurfaceHolder getSurfaceHolder();

    void clearUri();

    int getStatePauseCode();

    int getCurrentState();


}
