package com.easefun.polyvsdk.rtmp.core.video;

/**
 * One push session: the channel and stream pushed, the app credentials, and the session id the
 * server gave for it.
 */
class SessionVO {
    private final String channelId;
    private final String appId;
    private final String appSecret;
    private final String stream;
    private volatile String sessionId = "";

    SessionVO(String channelId, String appId, String appSecret, String stream) {
        this.channelId = channelId;
        this.appId = appId;
        this.appSecret = appSecret;
        this.stream = stream;
    }

    String getChannelId() {
        return channelId;
    }

    String getAppId() {
        return appId;
    }

    String getAppSecret() {
        return appSecret;
    }

    String getStream() {
        return stream;
    }

    String getSessionId() {
        return sessionId;
    }

    void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
