/*
 * build copies the Builder's values into final fields, so later changes to the Builder leave built
 * configs unchanged. Defaults are 32 to 64 kbps at 44100 Hz. Values are stored as given and are
 * not checked.
 */
package com.easefun.polyvsdk.rtmp.sopcast.configuration;

/**
 * Audio capture and encoding settings: bit rate range (kbps) and sample rate (Hz).
 */
public final class AudioConfig {
    public final int minBps;
    public final int maxBps;
    public final int frequency;

    private AudioConfig(Builder builder) {
        minBps = builder.minBps;
        maxBps = builder.maxBps;
        frequency = builder.frequency;
    }

    public static class Builder {
        private int minBps = 32;
        private int maxBps = 64;
        private int frequency = 44100;

        public Builder setBps(int minBps, int maxBps) {
            this.minBps = minBps;
            this.maxBps = maxBps;
            return this;
        }

        public Builder setFrequency(int frequency) {
            this.frequency = frequency;
            return this;
        }

        public AudioConfig build() {
            return new AudioConfig(this);
        }
    }
}
