/*
 * Adds a per-video did query parameter and then the child app id to playback URLs, and clears the
 * stored did when a download is deleted. The did for each id and bitrate is generated once with
 * PolyvSDKUtil.getPid, kept in the download_param SharedPreferences and reused on later calls, so
 * appendDid and clearDid must build the same key. The Application is found by reflection; if that
 * fails, URLs get no did and nothing is cleared.
 */
package com.easefun.polyvsdk.download.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.easefun.polyvsdk.PolyvSDKUtil;

import java.lang.reflect.Method;

public class DownloadDidUtils {
    /**
     * 构建带有did和appId的播放地址
     * @param vid 视频id
     * @param bitrate 码率
     * @param url 需要拼接did和appId的url
     * @return 带有did和appId的播放地址
     */
    public static String buildUrlWithDid(String vid, int bitrate, String url) {
        String appendDidUrl = appendDid(vid, bitrate, url);
        String appendAppIdUrl = appendAppId(appendDidUrl);
        return appendAppIdUrl;
    }

    private static String appendAppId(String url) {
        return PolyvSDKUtil.checkOrAppendChildAppId(url);
    }

    /**
     * 拼接did，同一视频同一码率使用相同的did
     * @param vid
     * @param bitrate
     * @param url
     * @return 带有did的播放地址
     */
    private static String appendDid(String vid, int bitrate, String url) {
        // An empty or null URL comes back unchanged, and no did is generated or stored.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // 例如：did_1e197b3d7694661c5aa712be0ccbaf40_6
        String key = "did_" + vid.substring(0, vid.length() - 1) + bitrate;
        Application application = currentApplication();
        // A URL that already holds did= is left as it is, and no did is created for it.
        if (application != null && !url.contains("did=")) {
            SharedPreferences sharedPreferences = application.getSharedPreferences("download_param", Context.MODE_PRIVATE);
            String did = sharedPreferences.getString(key, "");
            if (TextUtils.isEmpty(did)) {
                did = PolyvSDKUtil.getPid();
                // apply writes to disk asynchronously, but later getString calls on the same
                // preferences already return the new value.
                sharedPreferences.edit().putString(key, did).apply();
            }
            // ? starts a query and & extends one: a.m3u8 becomes a.m3u8?did=X, while a.m3u8?x=1
            // becomes a.m3u8?x=1&did=X.
            String spliceChar = "&";
            if (!url.contains("?"))
                spliceChar = "?";
            url = url + spliceChar + "did=" + did;
        }
        return url;
    }

    /**
     * 清除SP中保存的did，在删除视频时清除
     * @param vid 视频id
     * @param bitrate 码率
     */
    public static void clearDid(String vid, int bitrate) {
        if (TextUtils.isEmpty(vid)) {
            return;
        }
        // Must match the key built in appendDid; otherwise the stored did would survive the
        // deletion.
        String key = "did_" + vid.substring(0, vid.length() - 1) + bitrate;
        Application application = currentApplication();
        if (application != null) {
            SharedPreferences sharedPreferences = application.getSharedPreferences("download_param", Context.MODE_PRIVATE);
            sharedPreferences.edit().remove(key).apply();
        }
    }

    /**
     * Returns null on any reflection failure, which makes appendDid and clearDid do nothing.
     */
    private static Application currentApplication() {
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentActivityThread");
            Object currentActivityThread = method.invoke(null);//获取currentActivityThread 对象
            Method method2 = activityThread.getMethod("getApplication");
            return (Application)method2.invoke(currentActivityThread);//获取 Application对象
        } catch (Exception e) {
            return null;
        }
    }
}
