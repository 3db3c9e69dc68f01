package com.easefun.polyvsdk.rtmp.sopcast.stream.packer;

/**
 * Packs encoded audio and video into the stream format that a {@link
 * com.easefun.polyvsdk.rtmp.sopcast.stream.sender.Sender} sends.
 */
public interface Packer {
}
