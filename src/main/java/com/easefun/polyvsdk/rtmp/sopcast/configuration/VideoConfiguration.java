/*
 * build copies the Builder's values into final fields, so built configs are unaffected by later
 * Builder changes. Defaults are 640x360 at 25 fps and 600 kbps, with min and max also 600, which
 * gives no range to adapt in. gop is 2 in every built instance, so at 25 fps a key frame falls
 * every 50 frames.
 */
package com.easefun.polyvsdk.rtmp.sopcast.configuration;

/**
 * Video encoding settings: frame size, bit rate with its adaptive range (kbps), frame rate and
 * key-frame interval (seconds).
 */
public final class VideoConfiguration {
    public final int width;
    public final int height;
    public final int bps;
    public final int minBps;
    public final int maxBps;
    public final int fps;
    public final int gop;

    private VideoConfiguration(Builder builder) {
        width = builder.width;
        height = builder.height;
        bps = builder.bps;
        minBps = builder.minBps;
        maxBps = builder.maxBps;
        fps = builder.fps;
        gop = builder.gop;
    }

    public static class Builder {
        private int width = 640;
        private int height = 360;
        private int bps = 600;
        private int minBps = 600;
        private int maxBps = 600;
        private int fps = 25;
        private int gop = 2;

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * The three rates are set together and stored as given; nothing enforces minBps ≤ bps ≤
         * maxBps.
         */
        public Builder setBps(int bps, int minBps, int maxBps) {
            this.bps = bps;
            this.minBps = minBps;
            this.maxBps = maxBps;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public VideoConfiguration build() {
            return new VideoConfiguration(this);
        }
    }
}
