/*
 * Live controller contract: binds a controller to an IPolyvLiveVideoView and adds release and
 * destroy steps to IMediaController.
 */
package com.easefun.polyvsdk.live.video;

public interface IPolyvLiveMediaController extends IMediaController {

    /**
     * 给<code>MediaController</code>设置<code>PolyvLiveVideoView</code>
     *
     * @param controller {@link IPolyvLiveVideoView}
     */
    void setMediaPlayer(IPolyvLiveVideoView controller);

    /**
     * 释放被占用的资源
     */
    void release();

    /**
     * 销毁
     */
    void destroy();
}
