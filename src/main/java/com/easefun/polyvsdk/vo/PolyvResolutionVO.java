package com.easefun.polyvsdk.vo;

/**
 * One video resolution, width by height in pixels.
 */
public class PolyvResolutionVO {
    private int width;
    private int height;

    public PolyvResolutionVO(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
