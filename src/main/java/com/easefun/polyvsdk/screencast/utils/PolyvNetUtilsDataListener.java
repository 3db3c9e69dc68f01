/*
 * Callback that receives the Data result of one finished request.
 */
package com.easefun.polyvsdk.screencast.utils;

/**
 * 数据请求监听
 */
public interface PolyvNetUtilsDataListener {
    void onGetDataFinish(PolyvNetUtils.Data data);
}
