/*
 * Builds the key and IV strings for Ali HTTP DNS by joining two Base64-decoded halves. One half is
 * read from shared preferences under a given name, and the other comes from the app string
 * resource with the same name. getAliKey and getAliIv differ only in that name.
 */
package com.easefun.polyvsdk.util;

import android.util.Base64;

import com.easefun.polyvsdk.log.PolyvCommonLog;

/**
 * 本地密钥工具类，密钥由本地存储的部分和字符串资源中的部分解码后拼接得出
 */
public class PLVKeyUtils {

    private static final String STRING_NAME = "string";
    private static final String CHARSET_NAME = "UTF-8";
    private static final String ALI_DNS_AUTH_KEY = "aliDnsAuthKey";
    private static final String ALI_DNS_AUTH_IV = "aliDnsAuthIv";

    public static String getAliKey() {
        return getKey(ALI_DNS_AUTH_KEY);
    }

    public static String getAliIv() {
        return getKey(ALI_DNS_AUTH_IV);
    }

    /**
     * Any failure, such as a missing preference or resource or invalid Base64, is logged and
     * yields an empty string rather than a partial key.
     */
    private static String getKey(String key) {
        try {
            String keyBase64 = PolyvSharedPreferences.getAliDnsKey(PolyvSharedPreferences.getApp(), key);
            String key1 = new String(Base64.decode(keyBase64, Base64.DEFAULT), CHARSET_NAME);
            int resId = PolyvSharedPreferences.getApp().getResources().getIdentifier(key, STRING_NAME, PolyvSharedPreferences.getApp().getPackageName());
            String key2 = PolyvSharedPreferences.getApp().getString(resId);
            String key3 = new String(Base64.decode(key2, Base64.DEFAULT), CHARSET_NAME);
            return key1 + key3;
        } catch (Exception e) {
            PolyvCommonLog.exception(e);
        }
        return "";
    }
}
