/*
 * Collects the callback registrations for an auxiliary video view: playback events (play/pause,
 * prepare, completion, error, info, seek, size change) plus advertisement, reminder, teaser and
 * end-of-auxiliary-playback events. Several events have two setters with the same name. One takes
 * a listener type from the SDK's listener package; a deprecated one takes an older listener
 * interface or a raw IMediaPlayer callback. Java picks the overload from the argument's static
 * type, so callers choose a setter by which interface their listener implements.
 */
package com.easefun.polyvsdk.video.auxiliary;

import com.easefun.polyv.mediasdk.player.IMediaPlayer;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementEventListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnAdvertisementOutListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnAuxiliaryPlayEndListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnCompletionListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnErrorListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnInfoListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnPlayPauseListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnPreparedListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnRemindCallbackListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnSeekCompleteListener2;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserCountDownListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnTeaserOutListener;
import com.easefun.polyvsdk.video.listener.IPolyvOnVideoSizeChangedListener2;

public interface IPolyvAuxiliaryVideoViewListenerEvent {

	void setOnPlayPauseListener(IPolyvOnPlayPauseListener onPlayPauseListener);

	void setOnCompletionListener(IPolyvOnCompletionListener2 onCompletionListener);

	void setOnPreparedListener(IPolyvOnPreparedListener2 onPreparedListener);

	void setOnErrorListener(IPolyvOnErrorListener2 onErrorListener);

	void setOnInfoListener(IPolyvOnInfoListener2 onInfoListener);

	void setOnSeekCompleteListener(IPolyvOnSeekCompleteListener2 onSeekCompleteListener);

	void setOnVideoSizeChangedListener(IPolyvOnVideoSizeChangedListener2 onVideoSizeChangedListener);

	/**
	 * Deprecated overload kept beside the IPolyvOnAdvertisementOutListener2 setter below, which
	 * new code is steered toward.
	 */
	@Deprecated
	void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener onAdvertisementOutListener);

	void setOnAdvertisementOutListener(IPolyvOnAdvertisementOutListener2 onAdvertisementOutListener);

	void setOnAdvertisementCountDownListener(IPolyvOnAdvertisementCountDownListener onAdvertisementCountDownListener);

	/**
	 * Deprecated overload paired with the IPolyvOnAdvertisementEventListener2 setter that follows
	 * it.
	 */
	@Deprecated
	void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener onAdvertisementEventListener);

	void setOnAdvertisementEventListener(IPolyvOnAdvertisementEventListener2 onAdvertisementEventListener);

	void setOnRemindCallback(IPolyvOnRemindCallbackListener onRemindCallbackListener);

	void setOnTeaserOutListener(IPolyvOnTeaserOutListener onTeaserOutListener);

	void setOnTeaserCountDownListener(IPolyvOnTeaserCountDownListener onTeaserCountDownListener);

	void setOnAuxiliaryPlayEndListener(IPolyvOnAuxiliaryPlayEndListener onAuxiliaryPlayEndListener);

	/**
	 * These four deprecated setters share names with the typed setters at the top and differ only
	 * in parameter type, so each call resolves at compile time to exactly one overload.
	 */
	@Deprecated
	void setOnCompletionListener(IMediaPlayer.OnCompletionListener l);

	@Deprecated
	void setOnErrorListener(IMediaPlayer.OnErrorListener l);

	@Deprecated
	void setOnInfoListener(IMediaPlayer.OnInfoListener l);

	@Deprecated
	void setOnPreparedListener(IMediaPlayer.OnPreparedListener l);
}
