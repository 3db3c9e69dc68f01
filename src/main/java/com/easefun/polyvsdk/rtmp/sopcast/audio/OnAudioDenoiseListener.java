package com.easefun.polyvsdk.rtmp.sopcast.audio;

public interface OnAudioDenoiseListener {
    /** @return the recorded PCM data with the noise taken out */
    byte[] onDenoise(byte[] data);
}
