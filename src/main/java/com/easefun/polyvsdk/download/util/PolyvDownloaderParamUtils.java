/*
 * Appends a per-video-and-bitrate "did" query parameter to download URLs, then passes the result
 * through PolyvSDKUtil.checkOrAppendChildAppId. The did value is kept in the "download_param"
 * SharedPreferences, so repeated URLs for the same key reuse it until clearDidParam removes it.
 * The Application comes from reflection; when that yields null, the URL is returned without a did.
 */
package com.easefun.polyvsdk.download.util;

import android.app.Application;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;

public class PolyvDownloaderParamUtils {
    public static String appendDownloadParam(String vid, int bitrate, String url) {
        // The did is appended first and the child app id second.
        return checkOrAppendChildAppId(checkOrAppendDid(vid, bitrate, url));
    }

    private static String checkOrAppendChildAppId(String url) {
        return PolyvSDKUtil.checkOrAppendChildAppId(url);
    }

    private static String checkOrAppendDid(String vid, int bitrate, String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(vid)) {
            return url;
        } else {
            // Drops the last character of vid and appends the bitrate, e.g. vid "abc_d" with
            // bitrate 2 gives "did_abc_2"; the empty check above keeps substring in range.
            String key = "did_" + vid.substring(0, vid.length() - 1) + bitrate;
            // Any existing "did=" substring leaves the URL untouched.
            if (getApp() != null && !url.contains("did=")) {
                SharedPreferences sp = getApp().getSharedPreferences("download_param", 0);
                String did = sp.getString(key, "");
                if (TextUtils.isEmpty(did)) {
                    did = PolyvSDKUtil.getPid();
                    sp.edit().putString(key, did).apply();
                }

                // Uses "&" when a query string already exists, otherwise "?".
                url = url + (url.contains("?") ? "&" : "?") + "did=" + did;
            }

            return url;
        }
    }

    public static void clearDidParam(String vid, int bitrate) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // Must build the same key as checkOrAppendDid, or the stored value is never removed.
        String key = "did_" + vid.substring(0, vid.length() - 1) + bitrate;
        if (getApp() != null) {
            SharedPreferences sp = getApp().getSharedPreferences("download_param", 0);
            sp.edit().remove(key).apply();
        }
    }

    // Obtains the current Application through reflection on ActivityThread.
    private static Application getApp() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object at = activityThread.getMethod("currentActivityThread").invoke(null);
            Object app = activityThread.getMethod("getApplication").invoke(at);
            return (Application) app;
        } catch (Exception e) {
            return null;
        }
    }
}
