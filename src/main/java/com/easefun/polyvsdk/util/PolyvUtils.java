/*
 * Formatting helpers for calendar and millisecond times, plus the User-Agent string built from the
 * SDK's name and version and the system's http.agent value.
 */
package com.easefun.polyvsdk.util;

import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 一些工具方法
 *
 */

public class PolyvUtils {
    private static final String TAG = "PolyvUtils";
    public static final String COMMON_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * @param pattern 须预先验证
     */
    public static String dateTimeFormat(Calendar cal, String pattern) {
        if (cal == null || TextUtils.isEmpty(pattern)) {
            return "";
        }
        // A fresh formatter per call avoids sharing SimpleDateFormat, which is not thread-safe;
        // applyPattern throws IllegalArgumentException on a malformed pattern.
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern(pattern);
        return df.format(cal.getTime());
    }

    /**
     * 把指定时间转换为指定日期格式
     * @param milliseconds 时间戳 （毫秒）
     */
    public static String parseTimeMillis(long milliseconds) {
        SimpleDateFormat timeModel = new SimpleDateFormat(COMMON_PATTERN, Locale.getDefault());
        // Uses the default time zone, so 0 gives "1970-01-01 08:00:00" in a UTC+8 zone.
        return timeModel.format(new Date(milliseconds));
    }

    public static String getUserAgent() {
        // If the http.agent property is unset, the literal text "null" is appended.
        return PolyvSDKClient.getSdkNameVersion() + " " + System.getProperty("http.agent");
    }
}
