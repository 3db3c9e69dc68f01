package com.easefun.polyvsdk.rtmp.sopcast.stream.packer.rtmp;

import com.easefun.polyvsdk.rtmp.sopcast.stream.packer.Packer;

/**
 * Stand-in of the streaming library's FLV packer: there are no encoded frames to pack here, so
 * it only keeps the audio parameters.
 */
public class DefaultPacker implements Packer {
    private int sampleRate;
    private int sampleSize;
    private boolean stereo;

    public void initAudioParams(int sampleRate, int sampleSize, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sampleSize = sampleSize;
        this.stereo = stereo;
    }
}
