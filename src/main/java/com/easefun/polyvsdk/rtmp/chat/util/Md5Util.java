package com.easefun.polyvsdk.rtmp.chat.util;

import com.easefun.polyvsdk.rtmp.core.util.PolyvRTMPSDKUtil;

public class Md5Util {
    /** @return the MD5 of the text, lower-case hex */
    public static String getMd5(String text) {
        return PolyvRTMPSDKUtil.MD5(text);
    }
}
