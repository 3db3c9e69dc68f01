/*
 * Shows one danmaku on a view. setSendDanmaku stores a DanmakuInfo, and showDanmaku later builds a
 * BaseDanmaku from it through the given context and adds it to the view. The stored info is not
 * cleared, so each further showDanmaku call adds the same danmaku again.
 */
package com.easefun.polyvsdk.danmaku;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * 把弹幕显示到弹幕视图上
 */
public class DanmakuManager {
    private DanmakuInfo sendDanmaku;

    /**
     * 设置要显示的弹幕
     */
    public void setSendDanmaku(DanmakuInfo danmakuInfo) {
        sendDanmaku = danmakuInfo;
    }

    /**
     * 显示设置的弹幕
     *
     * @param isSelf 是否自己发的弹幕（带边框显示）
     * @param isLive 是否直播弹幕：直播弹幕在当前时间出现，否则在弹幕自己的时间出现
     */
    public void showDanmaku(IDanmakuView danmakuView, BaseDanmakuParser parser, DanmakuContext context,
                            boolean isSelf, boolean isLive) {
        // If nothing has been set, or the view or context is null, the method returns without
        // adding anything.
        if (sendDanmaku == null || danmakuView == null || context == null) {
            return;
        }
        BaseDanmaku danmaku = context.createDanmaku(DanmakuTool.fontModeToCanResolve(sendDanmaku.getFontMode()));
        danmaku.text = sendDanmaku.getMsg();
        // A non-numeric size makes Float.parseFloat throw NumberFormatException; "24" gives 24.0f.
        danmaku.textSize = Float.parseFloat(sendDanmaku.getFontSize());
        // The OR with 0xFF000000 forces full alpha, so a returned colour such as 0x00FF00 becomes
        // opaque 0xFF00FF00.
        danmaku.textColor = 0xFF000000 | DanmakuTool.fontColorToCanResolveInt(sendDanmaku.getFontColor());
        danmaku.priority = (byte) (isSelf ? 1 : 0);
        danmaku.isLive = isLive;
        // A live danmaku appears at the view's current time. Otherwise timeToSecond's string is
        // parsed as seconds and scaled to milliseconds, so "75" gives 75000. A non-numeric string
        // makes parseLong throw.
        danmaku.setTime(isLive ? danmakuView.getCurrentTime()
                : Long.parseLong(DanmakuTool.timeToSecond(sendDanmaku.getTime())) * 1000);
        danmakuView.addDanmaku(danmaku);
    }
}
