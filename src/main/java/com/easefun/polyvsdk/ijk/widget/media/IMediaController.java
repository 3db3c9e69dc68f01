/*
 * Declares what a playback controller overlay must provide: attaching to an anchor view, showing
 * or hiding itself, and driving a standard MediaController.MediaPlayerControl.
 */
package com.easefun.polyvsdk.ijk.widget.media;

import android.view.View;
import android.widget.MediaController;

/**
 * MediaController 接口
 *
 */

public interface IMediaController {
    //设置锚点view
    void setAnchorView(View view);
    //设置是否可用
    void setEnabled(boolean enabled);
    //展示
    void show();
    //展示
    void show(int timeout);

    void hide();

    boolean isShowing();
    //设置控制器
    void setMediaPlayer(MediaController.MediaPlayerControl player);
    //一次展示
    void showOnce(View view);
}
