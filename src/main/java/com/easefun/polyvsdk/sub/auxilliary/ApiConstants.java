/*
 * Holds the two HTTPS base URLs; the trailing slashes let relative paths append.
 */
package com.easefun.polyvsdk.sub.auxilliary;

/**
 * Api路径的配置
 */

public class ApiConstants {
    public static final String POLYV_VLMS_URL = "https://demo.vlms.cn/";
    public static final String POLYV_GO_URL = "https://go.polyv.net/";
}
