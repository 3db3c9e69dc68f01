/*
 * Callback receiving a video id when a mode change occurs.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnChangeModeListener {

	void onChangeMode(String vid);
}
