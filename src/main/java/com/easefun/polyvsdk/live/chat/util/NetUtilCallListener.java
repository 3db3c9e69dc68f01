package com.easefun.polyvsdk.live.chat.util;

/**
 * Receives the body of a request that succeeded. An exception thrown here (a body that does not
 * parse) is reported to the api listener as a data error.
 */
public interface NetUtilCallListener {
    void success(String data) throws Exception;
}
