/*
 * Deprecated event holder whose methods all have empty bodies, so calling
 * sendExceptionListToTestEvent has no effect.
 */
package com.easefun.polyvsdk.log;

import java.util.List;

/**
 * <p>
 *     日志信息的发送事件（废弃）
 * </p>
 */
@Deprecated
public class PolyvTestEvent {

    @Deprecated
    public static final String TAG = PolyvTestEvent.class.getSimpleName();

    @Deprecated
    public static void sendExceptionListToTestEvent(String pid, String vid, List<String> exceptionList){}

    private static void sendHttpRequest(String urls){}
}
