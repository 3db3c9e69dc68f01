/*
 * Keeps two settings in private SharedPreferences files: the chosen bit rate stored as its number
 * in "video", and the flag that the download-directory m3u8 rewrite has finished in
 * "global_version". Writes use apply, so they are saved in the background, while reads in the same
 * process see the new value at once.
 */
package com.easefun.polyvsdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.easefun.polyvsdk.PolyvBitRate;

public class PolyvPreferenceUtil {
    /**
     * 视频设置的SharedPreferences名
     */
    private static final String VIDEO_SP_NAME = "video";
    /**
     * 码率
     */
    private static final String KEY_VIDEO_BITRATE = "video_bitrate";
    /**
     * 全局版本标记的SharedPreferences名
     */
    private static final String GLOBAL_VERSION_SP_NAME = "global_version";
    /**
     * 下载目录m3u8路径改造是否已执行
     */
    private static final String KEY_DOWNLOAD_REFORM_DONE = "global_version_download_reform_3";

    public static void saveBitRate(@NonNull Context context, @NonNull PolyvBitRate polyvBitRate) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIDEO_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Stores only the number from getNum; loadBitRate turns it back into a PolyvBitRate.
        editor.putInt(KEY_VIDEO_BITRATE, polyvBitRate.getNum());
        editor.apply();
    }

    @Nullable
    public static PolyvBitRate loadBitRate(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(VIDEO_SP_NAME, Context.MODE_PRIVATE);
        // -1 is read when nothing was saved; PolyvBitRate.getBitRate maps the number, with null as
        // its second argument.
        int bitRate = sharedPreferences.getInt(KEY_VIDEO_BITRATE, -1);
        return PolyvBitRate.getBitRate(bitRate, null);
    }

    public static void markReformDone(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(GLOBAL_VERSION_SP_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPreference.edit();
        // Once set it is never cleared here, so the rewrite does not run again unless the key
        // changes.
        prefsEditor.putBoolean(KEY_DOWNLOAD_REFORM_DONE, true);
        prefsEditor.apply();
    }

    public static boolean isReformDone(Context context) {
        SharedPreferences sharedPreference = context.getSharedPreferences(GLOBAL_VERSION_SP_NAME, Context.MODE_PRIVATE);
        // False until markReformDone has run, which lets the rewrite be queued.
        return sharedPreference.getBoolean(KEY_DOWNLOAD_REFORM_DONE, false);
    }

}
