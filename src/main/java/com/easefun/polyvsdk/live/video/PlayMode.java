/*
 * Three play modes: idle, playing a URI, or live play.
 */
package com.easefun.polyvsdk.live.video;

enum PlayMode {
	IDLE,
	URI_PLAY,
	LIVE_PLAY
}
