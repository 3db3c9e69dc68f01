/*
 * Gets a PolyvRTMPErrorReason; RTMPBaseView calls it on the main thread.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

import com.easefun.polyvsdk.rtmp.core.video.PolyvRTMPErrorReason;

public interface IPolyvRTMPOnErrorListener {
    void onError(PolyvRTMPErrorReason errorReason);
}
