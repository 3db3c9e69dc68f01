package com.easefun.polyvsdk.live.chat.util;

import com.easefun.polyvsdk.rtmp.chat.util.NetUtil;

/**
 * Hands out the NetUtil of a blocking request before it runs, so the caller can shut it down.
 */
public interface NetUtilGetListener {
    void get(NetUtil netUtil);
}
