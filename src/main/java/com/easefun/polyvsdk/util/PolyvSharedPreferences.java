/*
 * Persists small SDK settings in several private SharedPreferences files, one file per concern:
 * the chosen bitrate, a one-way flag, a ts cdn string and strings keyed by host. Every writer
 * commits with apply, so the disk write is asynchronous while the in-memory value is visible at
 * once. Readers return fallback values when nothing is stored: -1 passed on for the bitrate, false
 * for the flag and "" for strings. The ts cdn and host-keyed methods accept a null context and
 * fall back to the Application found reflectively by getApp, doing nothing or returning "" if that
 * also fails.
 */
package com.easefun.polyvsdk.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvBitRate;
import com.easefun.polyvsdk.log.PolyvCommonLog;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class PolyvSharedPreferences {
    /**
     * 缓存用户设置相关的存储
     */
    private static final String VIDEO = "video";

    /**
     * 对应值的清晰度
     */
    private static final String VIDEO_BITRATE = "video_bitrate";

    /**
     * 缓存当前sdk版本号的存储
     */
    private static final String GLOBAL_VERSION = "global_version";

    /**
     * 对应值的版本号 {@link GLOBAL_VERSION}
     */
    private static final String GLOBAL_VERSION_DOWNLOAD_REFORM = "global_version_download_reform_3";

    /**
     * ts 防盗链策略
     */
    private static final String TS_CDN = "ts_cdn";

    /**
     * Name of the preference file whose keys are the host strings passed to setAliDnsKey.
     */
    private static final String ALI_DNS = "ai_dns";

    public static void setBitRate(@NonNull Context context,@NonNull PolyvBitRate bitRate){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(VIDEO,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only the numeric form from getNum is stored; getBitRate maps it back.
        editor.putInt(VIDEO_BITRATE, bitRate.getNum());
        editor.apply();
    }

    @Nullable
    public static PolyvBitRate getBitRate(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(VIDEO,
                Context.MODE_PRIVATE);
        // -1 stands for "never set" and is passed together with a null default to
        // PolyvBitRate.getBitRate, so the result may be null, as the Nullable annotation says.
        int value = mSharedPreferences.getInt(VIDEO_BITRATE, -1);

        return PolyvBitRate.getBitRate(value,null);
    }

    /**
     * 设置本地sdk版本
     * 3
     * @param context
     */
    public static void setDownloadReform(Context context){
        SharedPreferences mSharedPreferences = context.getSharedPreferences(GLOBAL_VERSION,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // Only true is ever written here, so once set the flag stays until the preference file is
        // cleared.
        editor.putBoolean(GLOBAL_VERSION_DOWNLOAD_REFORM, true);
        editor.apply();
    }

    /**
     * 获取本地的sdk版本
     *3
     * @param context
     * @return
     */
    public static boolean getDownloadReform(Context context){
        boolean isReform = false;
        SharedPreferences mSharedPreferences = context.getSharedPreferences(GLOBAL_VERSION,
                Context.MODE_PRIVATE);
        // false when the flag was never written.
        isReform = mSharedPreferences.getBoolean(GLOBAL_VERSION_DOWNLOAD_REFORM, false);
        return isReform;
    }

    public static void setTsCdn(Context context,String key) {
        context = context == null ? getApp() : context;
        // A null key returns early, leaving any earlier stored value in place rather than removing
        // it.
        if (context == null || key == null) {
            return;
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(TS_CDN,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(TS_CDN, key);
        editor.apply();
    }

    public static String getTsCdn(Context context) {
        context = context == null ? getApp() : context;
        if (context == null) {
            return "";
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(TS_CDN,
                Context.MODE_PRIVATE);
        return mSharedPreferences.getString(TS_CDN, "");
    }

    public static void setAliDnsKey(Context context, Map<String, String> map) {
        context = context == null ? getApp() : context;
        if (context == null) {
            return;
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(ALI_DNS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // All entries are written in one editor and applied together; keys already stored but
        // absent from map are kept.
        Set<Map.Entry<String, String>> entrys = map.entrySet();
        for (Map.Entry<String, String> e : entrys) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public static String getAliDnsKey(Context context, String host) {
        context = context == null ? getApp() : context;
        if (context == null) {
            return "";
        }
        SharedPreferences mSharedPreferences = context.getSharedPreferences(ALI_DNS,
                Context.MODE_PRIVATE);
        // "" for a host that was never stored.
        return mSharedPreferences.getString(host, "");
    }

    public static Application getApp() {
        // Calls ActivityThread.currentActivityThread().getApplication() through reflection so that
        // a context exists without one being passed in; any failure is logged and gives null,
        // which makes the callers above return early.
        try {
            @SuppressLint("PrivateApi")
            Class<?> clz = Class.forName("android.app.ActivityThread");
            Method method = clz.getMethod("currentActivityThread");
            Object activityThread = method.invoke(null);
            Method method1 = clz.getMethod("getApplication");
            Object app = method1.invoke(activityThread);
            return (Application) app;
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
            return null;
        }
    }
}
