package com.easefun.polyvsdk.live.chat.util;

/**
 * A success delivery, run on the main thread by NetUtilApiH1.callOnSuccess.
 */
public interface NetUtilOnListener {
    void on();
}
