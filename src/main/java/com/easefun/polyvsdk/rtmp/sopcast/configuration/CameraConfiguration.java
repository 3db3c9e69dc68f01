/*
 * build copies the Builder's values into final fields. One Builder can therefore produce several
 * independent configs, and changing it later leaves earlier ones unchanged. Defaults are the back
 * camera, portrait, a 640x360 preview and 25 fps. No value is checked.
 */
package com.easefun.polyvsdk.rtmp.sopcast.configuration;

/**
 * Camera settings: which camera, screen orientation, preview size and frame rate.
 */
public final class CameraConfiguration {
    public enum Facing {
        FRONT, BACK
    }

    public enum Orientation {
        LANDSCAPE, PORTRAIT
    }

    public final Facing facing;
    public final Orientation orientation;
    public final int width;
    public final int height;
    public final int fps;

    private CameraConfiguration(Builder builder) {
        facing = builder.facing;
        orientation = builder.orientation;
        width = builder.width;
        height = builder.height;
        fps = builder.fps;
    }

    public static class Builder {
        private Facing facing = Facing.BACK;
        private Orientation orientation = Orientation.PORTRAIT;
        private int width = 640;
        private int height = 360;
        private int fps = 25;

        public Builder setOrientation(Orientation orientation) {
            this.orientation = orientation;
            return this;
        }

        /** The preview size, given as the landscape width and height. */
        public Builder setPreview(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setFacing(Facing facing) {
            this.facing = facing;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public CameraConfiguration build() {
            return new CameraConfiguration(this);
        }
    }
}
