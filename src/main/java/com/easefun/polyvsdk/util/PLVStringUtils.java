/*
 * Appends one URL-encoded query parameter, using "&" when the URL already contains "?" and "?"
 * otherwise.
 */
package com.easefun.polyvsdk.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 字符串工具类
 */
public class PLVStringUtils {

    /**
     * 给url加上参数key=value（value经URL编码），value为null时原样返回url
     */
    public static String appendQueryParam(String url, String key, String value) {
        // A null url is returned as null.
        if (url == null || value == null) {
            return url;
        }
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
        // For example, "a?x=1", "k" and "b c" give "a?x=1&k=b+c". The key itself is not encoded.
        return url + (url.contains("?") ? "&" : "?") + key + "=" + value;
    }
}
