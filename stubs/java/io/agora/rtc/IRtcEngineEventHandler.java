// Stand-in of the RTC engine's event handler (the native RTC SDK is served by no registry).
package io.agora.rtc;

/**
 * Events of the RTC engine, called on the engine's thread.
 */
public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
