/*
 * Holds process-wide SDK state for the RTMP publisher. A lazily created singleton carries the
 * current room id, which the login task sets. It also sets up the Bugly crash reporting library
 * and tags reports with the combined SDK name and version string.
 */
package com.easefun.polyvsdk.rtmp.core;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;

public class PolyvRTMPSDKClient {
    private static final String TAG = PolyvRTMPSDKClient.class.getSimpleName();

    public static final String POLYV_RTMP_ANDROID_SDK_NAME = "polyv-android-rtmp-sdk";
    public static final String POLYV_RTMP_ANDROID_VERSION = "2.4.1-20210413";
    /**
     * The name and version are joined with no separator, so the identifier reads as one run-on
     * string.
     */
    public static final String POLYV_RTMP_ANDROID_SDK = POLYV_RTMP_ANDROID_SDK_NAME + POLYV_RTMP_ANDROID_VERSION;

    private static PolyvRTMPSDKClient instance = null;

    /**
     * Synchronized so that threads racing on the first call still share one instance.
     */
    public static synchronized PolyvRTMPSDKClient getInstance() {
        if (instance == null) {
            instance = new PolyvRTMPSDKClient();
        }
        return instance;
    }

    /**
     * 初始化异常崩溃上报服务
     *
     * @param context 上下文
     */
    public void initCrashReport(Context context) {
        CrashReport.initCrashReport(context, "YOUR_BUGLY_APP_ID", false);
        // Attaches the combined SDK identifier to crash reports as custom user data, so each
        // report shows which SDK build produced it.
        CrashReport.putUserData(context, "PolyvAndroidRTMPSDK", POLYV_RTMP_ANDROID_SDK);
    }

    /**
     * 主播当前开播的房间号
     */
    private String roomId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * 设置异常日志上报绑定的用户id
     *
     * @param userId 用户id
     */
    public void crashReportSetUserId(String userId) {
        CrashReport.setUserId(userId);
    }
}
