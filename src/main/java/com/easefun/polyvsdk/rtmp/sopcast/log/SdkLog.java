package com.easefun.polyvsdk.rtmp.sopcast.log;

import android.util.Log;

/**
 * Debug log of the streaming pieces, off until enabled.
 */
public class SdkLog {
    private static volatile boolean enabled;

    public static void setEnabled(boolean enabled) {
        SdkLog.enabled = enabled;
    }

    public static void log(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }
}
