/*
 * Holds one marquee's display settings as plain fields with defaults. Every setter stores its
 * argument unchanged and returns this, so calls chain, as in new
 * PolyvMarqueeItem().setText("a").setSize(20). No setter checks its value, so the ranges in the
 * field comments hold only if callers keep them. The two package-private fields have no accessors
 * and are set from inside the package.
 */
package com.easefun.polyvsdk.marquee;

/**
 * 跑马灯的设置，由{@link PolyvMarqueeView}显示
 */
public class PolyvMarqueeItem {
    // 是否已添加到跑马灯视图，及所在的视图，由PolyvMarqueeView维护
    boolean isAdd;
    PolyvMarqueeView marqueeView;
    // 样式：1 滚动，2 闪烁，3 滚动+渐隐渐现，4 上下10%区域内滚动，5 上下10%区域内闪烁
    private int style = 1;
    // 文本
    private String text = "";
    // 字体大小（sp）
    private int size = 16;
    // 字体颜色
    private int color = 0xFF000000;
    // 字体透明度 0-255
    private int textAlpha = 255;
    // 字间距
    private float textSpacing;
    // 是否单行
    private boolean singleLine = true;
    // 滚动一次的时长（毫秒）
    private int duration = 10000;
    // 闪烁时显示的时长（毫秒）
    private int lifeTime = 3000;
    // 两次显示的间隔（毫秒）
    private int interval = 5000;
    // 渐隐渐现的时长（毫秒）
    private int tweenTime = 1000;
    // 重复次数，-1 一直重复
    private int repeatCount = -1;
    // 重复模式
    private int repeatMode = 1;

    public int getStyle() {
        return style;
    }

    public PolyvMarqueeItem setStyle(int style) {
        this.style = style;
        return this;
    }

    public String getText() {
        return text;
    }

    /**
     * A null argument is stored as is, so getText can then return null instead of the default "".
     */
    public PolyvMarqueeItem setText(String text) {
        this.text = text;
        return this;
    }

    public int getSize() {
        return size;
    }

    public PolyvMarqueeItem setSize(int size) {
        this.size = size;
        return this;
    }

    public int getColor() {
        return color;
    }

    public PolyvMarqueeItem setColor(int color) {
        this.color = color;
        return this;
    }

    public int getTextAlpha() {
        return textAlpha;
    }

    public PolyvMarqueeItem setTextAlpha(int textAlpha) {
        // The value is not clamped: 300 stays 300 and -1 stays -1, even though the field comment
        // gives 0-255.
        this.textAlpha = textAlpha;
        return this;
    }

    public float getTextSpacing() {
        return textSpacing;
    }

    public PolyvMarqueeItem setTextSpacing(float textSpacing) {
        this.textSpacing = textSpacing;
        return this;
    }

    public boolean isSingleLine() {
        return singleLine;
    }

    public PolyvMarqueeItem setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public PolyvMarqueeItem setDuration(int duration) {
        // Zero or negative durations are accepted and stored without a check.
        this.duration = duration;
        return this;
    }

    public int getLifeTime() {
        return lifeTime;
    }

    public PolyvMarqueeItem setLifeTime(int lifeTime) {
        this.lifeTime = lifeTime;
        return this;
    }

    public int getInterval() {
        return interval;
    }

    public PolyvMarqueeItem setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    public int getTweenTime() {
        return tweenTime;
    }

    public PolyvMarqueeItem setTweenTime(int tweenTime) {
        this.tweenTime = tweenTime;
        return this;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public PolyvMarqueeItem setRepeatCount(int repeatCount) {
        // Any value is stored. -1 is the only value the field comment gives a meaning to, and
        // other values are passed through unchanged.
        this.repeatCount = repeatCount;
        return this;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public PolyvMarqueeItem setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }
}
