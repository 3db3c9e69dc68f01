/*
 * Notified with no data; RTMPBaseView calls it on the main thread.
 */
package com.easefun.polyvsdk.rtmp.core.video.listener;

public interface IPolyvRTMPOnDisconnectionListener {
    void onDisconnection();
}
