/*
 * Converts danmaku fields between numeric seconds, mode codes and int colors on one side and text
 * forms such as clock time, mode words and hex color strings on the other.
 */
package com.easefun.polyvsdk.danmaku;

import java.util.Locale;

public class DanmakuTool {
    /**
     * Hours are not wrapped, and both branches give the same layout: 3725000 ms is 1 h 2 min 5 s,
     * so "01:02:05".
     */
    private static String generateTime(long milliseconds) {
        int seconds = (int) (milliseconds / 1000);
        int second = seconds % 60;
        int minute = (seconds / 60) % 60;
        int hour = seconds / 3600;
        if (hour > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second).toString();
        } else {
            return String.format(Locale.US, "%02d:%02d:%02d", 0, minute, second).toString();
        }
    }

    public static String secondToOriginal(String second){
        return generateTime(Long.parseLong(second) * 1000);
    }

    /**
     * Only "5" and "4" map to top and bottom; anything else becomes roll, mirroring
     * fontModeToCanResolve, whose fallback is 1.
     */
    public static String fontModeToOriginal(String fontMode){
        if(fontMode.equals("5")){
            fontMode = "top";
        }else if(fontMode.equals("4")){
            fontMode = "bottom";
        }else {
            fontMode = "roll";
        }
        return fontMode;
    }

    public static String fontColorToOriginal(int fontColor){
        return "0x"+Integer.toHexString(fontColor).toUpperCase();
    }

    /**
     * Overwrites the first two characters with "0xFF": "0x00FF00" gives "0xFF00FF00".
     */
    public static String fontColorToRGB(String fontColor){
        return "0xFF" + fontColor.substring(2);
    }

    public static String timeToSecond(String time){
        // "0" is the only non-clock input accepted; otherwise three colon-separated parts are
        // required, e.g. "01:02:05" gives "3725".
        if(time.equals("0")){
            time = "00:00:00";
        }
        String[] times = time.split(":");
        int hour = Integer.parseInt(times[0]);
        int minute = Integer.parseInt(times[1]);
        int second = Integer.parseInt(times[2]);
        return hour*60*60 + minute*60 + second + "";
    }

    public static int fontModeToCanResolve(String fontMode){
        if(fontMode.equals("top")){
            return 5;
        }else if(fontMode.equals("bottom")){
            return 4;
        }else {
            return 1;
        }
    }

    public static String fontColorToRGB(int fontColor){
        String fontColorS = Integer.toHexString(fontColor);
        // Fewer than eight hex digits, meaning a top digit of 0, returns white; otherwise the
        // first two digits are dropped, so 0xFFFF0000 gives "0xFF0000".
        if(fontColorS.length()<"FFFFFFFF".length()){
            return "0xFFFFFF";
        }
        return "0x"+fontColorS.substring(2).toUpperCase();
    }

    /**
     * Skips the two-character prefix and parses the rest as hex: "0xFF0000" gives 16711680.
     */
    public static int fontColorToCanResolveInt(String fontColor){
        return Integer.parseInt(fontColor.substring(2),16);
    }

    public static String fontColorToCanResolve(String fontColor){
        return Integer.parseInt(fontColor.substring(2),16)+"";
    }
}
