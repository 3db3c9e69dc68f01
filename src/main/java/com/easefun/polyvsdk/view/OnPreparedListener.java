/*
 * Prepared-callback type that PolyvVideoView.setOnPreparedListener accepts, same as MediaPlayer's.
 */
package com.easefun.polyvsdk.view;

import android.media.MediaPlayer;

public interface OnPreparedListener  extends MediaPlayer.OnPreparedListener {		
		public void onPrepared(MediaPlayer mp);	
}
