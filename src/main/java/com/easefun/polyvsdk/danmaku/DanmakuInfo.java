/*
 * Carries one danmaku as five strings, which the constructor sets once and the getters read.
 * fromJSONObject builds one from a JSON object. DanmakuManager later parses the size, colour and
 * time strings when it shows the danmaku.
 */
package com.easefun.polyvsdk.danmaku;

import org.json.JSONObject;

/**
 * 一条弹幕：内容、出现时间（hh:mm:ss）、字号、模式（roll/top/bottom）、颜色（0xRRGGBB）
 */
public class DanmakuInfo {
    private String msg;
    private String time;
    private String fontSize;
    private String fontMode;
    private String fontColor;

    public DanmakuInfo(String msg, String time, String fontSize, String fontMode, String fontColor) {
        this.msg = msg;
        this.time = time;
        this.fontSize = fontSize;
        this.fontMode = fontMode;
        this.fontColor = fontColor;
    }

    /**
     * Missing keys get defaults, so {"msg":"hi"} gives ("hi", "00:00:00", "24", "roll",
     * "0xFFFFFF"). The method is package-private, so only this package can call it.
     */
    static DanmakuInfo fromJSONObject(JSONObject jsonObject) {
        return new DanmakuInfo(jsonObject.optString("msg", ""), jsonObject.optString("time", "00:00:00"),
                jsonObject.optString("fontSize", "24"), jsonObject.optString("fontMode", "roll"),
                jsonObject.optString("fontColor", "0xFFFFFF"));
    }

    public String getMsg() {
        return msg;
    }

    public String getTime() {
        return time;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontMode() {
        return fontMode;
    }

    public String getFontColor() {
        return fontColor;
    }
}
