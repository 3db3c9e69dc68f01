/*
 * Receives a session id on success, or a failure with no detail.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface IPolyvRTMPOnCallbackSessionIdListener {
    void onSuccess(String sessionId);

    void onFailure();
}
