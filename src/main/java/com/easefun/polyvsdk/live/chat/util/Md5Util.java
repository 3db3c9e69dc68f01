package com.easefun.polyvsdk.live.chat.util;

import com.easefun.polyvsdk.live.PolyvLiveSDKUtil;

public class Md5Util {
    /**
     * @return the MD5 of the text as 32 lower-case hex characters ("" when MD5 is unavailable)
     */
    public static String getMd5(String text) {
        return PolyvLiveSDKUtil.MD5(text);
    }
}
