package com.easefun.polyvsdk.video;

import android.widget.MediaController;

/**
 * 播放器的播放控制
 */
public interface IPolyvMediaPlayerControl extends MediaController.MediaPlayerControl {
}
