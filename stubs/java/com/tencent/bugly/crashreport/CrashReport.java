package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in of the crash-report service's client (served only as an AAR): it reports nothing.
 */
public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    public static void setUserId(String userId) {
    }
}
