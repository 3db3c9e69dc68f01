/*
 * Holds one channel's marquee settings as values fixed in the constructor.
 * PolyvLiveChannelVO.generateMarqueeVo builds it, filling defaults for missing keys, and toString
 * prints all five fields for logging.
 */
package com.easefun.polyvsdk.live.vo;

/**
 * 频道设置的跑马灯：文字及其字号、颜色、透明度，由
 * {@link com.easefun.polyvsdk.live.video.PolyvLiveVideoViewListener.OnGetMarqueeVoListener} 交给应用，
 * 应用据此设置 {@link com.easefun.polyvsdk.marquee.PolyvMarqueeItem}
 */
public class PolyvLiveMarqueeVo {
    private final String marqueeType;
    private final String text;
    private final int fontSize;
    private final String fontColor;
    private final float opacity;

    /**
     * Stores each value as given, with no range or format checks. An opacity outside 0~1 or a
     * malformed color passes through unchanged.
     */
    public PolyvLiveMarqueeVo(String marqueeType, String text, int fontSize, String fontColor, float opacity) {
        this.marqueeType = marqueeType;
        this.text = text;
        this.fontSize = fontSize;
        this.fontColor = fontColor;
        this.opacity = opacity;
    }

    /**
     * @return "fixed"（固定文字）等频道设置的类型
     */
    public String getMarqueeType() {
        return marqueeType;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    /**
     * @return "#RRGGBB"
     */
    public String getFontColor() {
        return fontColor;
    }

    /**
     * @return 0~1
     */
    public float getOpacity() {
        return opacity;
    }

    @Override
    public String toString() {
        // String fields are quoted and numbers printed raw, so the text is suited to logs rather
        // than parsing.
        return "PolyvLiveMarqueeVo{" + "marqueeType='" + marqueeType + '\'' + ", text='" + text + '\'' + ", fontSize=" + fontSize
                + ", fontColor='" + fontColor + '\'' + ", opacity=" + opacity + '}';
    }
}
