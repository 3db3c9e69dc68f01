package com.easefun.polyvsdk.log;

import android.util.Log;

import java.util.List;

/**
 * The SDK's log: wraps {@link Log} under one tag prefix. Debug and info lines are written only
 * while debug is on; warnings and errors always.
 */
public class PolyvCommonLog {
    private static String tagPrefix = "Polyv";
    private static boolean isDebug = false;

    public static void init(String tag) {
        tagPrefix = tag;
    }

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    private static String tag(String tag) {
        return tagPrefix + "-" + tag;
    }

    public static void v(String tag, String msg) {
        if (isDebug) Log.v(tag(tag), msg);
    }

    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag(tag), msg);
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag(tag), msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), msg);
    }

    public static void exception(Throwable e) {
        Log.e(tag("exception"), Log.getStackTraceString(e));
    }

    /**
     * Writes each exception line, then each log line, as errors.
     */
    public static void printError(String tag, List<String> exceptions, List<String> logs) {
        if (exceptions != null) {
            for (String exception : exceptions) {
                e(tag, exception);
            }
        }
        if (logs != null) {
            for (String log : logs) {
                e(tag, log);
            }
        }
    }
}
