package com.easefun.polyvsdk.rtmp.sopcast.stream.sender;

/**
 * Sends the packed stream to the server.
 */
public interface Sender {
    void start();

    void stop();
}
