/*
 * A deprecated holder whose recordLog takes a type, a file name and lines, and returns without
 * using them.
 */
package com.easefun.polyvsdk.log;

import java.util.List;

@Deprecated
public class PolyvLogHelper {
    @Deprecated
    public static final String TAG = PolyvLogHelper.class.getSimpleName();

    @Deprecated
    public static void recordLog(String type, String fileName, List<String> result) {

    }

    private static void recordMessage(String msg) {

    }
}
