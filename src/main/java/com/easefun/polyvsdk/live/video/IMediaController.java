/*
 * Package-private controller contract over the shared media-controller interface: show (with or
 * without timeout), hide, anchoring and enabling, plus two deprecated methods.
 */
package com.easefun.polyvsdk.live.video;

import android.view.View;
import android.widget.MediaController;

interface IMediaController extends com.easefun.polyvsdk.ijk.widget.media.IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    @Deprecated
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();

    @Deprecated
    void showOnce(View view);
}
