/*
 * Holds the display style of one subtitle line as plain fields with getters and setters. Only
 * setDouble does more than store a value: it turns a style string into the isDouble flag.
 */
package com.easefun.polyvsdk.vo;

/**
 * The look of one subtitle line, from the player settings of the video JSON.
 */
public class PolyvSubtitleVO {
    private int fontSize;
    private String fontColor;
    private boolean fontBold;
    private boolean fontItalics;
    private String backgroundColor;
    /**
     * The getter shares this name. The field is set only by parsing a string in setDouble, never
     * straight from a boolean.
     */
    private boolean isDouble;
    private String position;

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public String getFontColor() {
        return fontColor;
    }

    public void setFontColor(String fontColor) {
        this.fontColor = fontColor;
    }

    public boolean isFontBold() {
        return fontBold;
    }

    public void setFontBold(boolean fontBold) {
        this.fontBold = fontBold;
    }

    public boolean isFontItalics() {
        return fontItalics;
    }

    public void setFontItalics(boolean fontItalics) {
        this.fontItalics = fontItalics;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public boolean isDouble() {
        return isDouble;
    }

    /**
     * @param style the JSON "style" ("double" for a two-language line), or the stored "true"/"false"
     */
    public void setDouble(String style) {
        // Both checks ignore case, and a null style gives false because equalsIgnoreCase is called
        // on the literal. So "DOUBLE" or "True" set the flag, and "single" or null clear it.
        this.isDouble = "double".equalsIgnoreCase(style) || "true".equalsIgnoreCase(style);
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
