package com.easefun.polyvsdk.rtmp.core.userinterface.net;

import com.easefun.polyvsdk.rtmp.core.util.PolyvRTMPSDKUtil;

public class SignUtils {
    /** @return the MD5 of the text, lower-case hex */
    public static String hash(String text) {
        return PolyvRTMPSDKUtil.MD5(text);
    }
}
