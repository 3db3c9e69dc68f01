/*
 * When the player reports it is prepared, passes the stored path and the first character of the
 * video ID to SDKUtil.saveVideo, but only if the path is non-null and non-empty.
 */
package com.easefun.polyvsdk.ijk;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyvsdk.SDKUtil;

/**
 * <p>
 *     （废弃）
 * </p>
 */
@Deprecated
public class PolyvOnPreparedListener implements IMediaPlayer.OnPreparedListener {
	private String path;
	private String videoId;
	
	/**
	 * 
	 * @param path 视频私有加密地址
	 * @param videoId 视频ID
	 */
	public PolyvOnPreparedListener(String path, String videoId) {
		this.path = path;
		this.videoId = videoId;
	}

	@Override
    public void onPrepared(IMediaPlayer mp) {
    	if(path != null && path.length() > 0)
    		SDKUtil.saveVideo(path, videoId.charAt(0));
    }
}
