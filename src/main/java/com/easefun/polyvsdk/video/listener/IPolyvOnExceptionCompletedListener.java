/*
 * Single no-argument callback for the exception-completed event.
 */
package com.easefun.polyvsdk.video.listener;

public interface IPolyvOnExceptionCompletedListener {

	void onExceptionCompleted();

}
