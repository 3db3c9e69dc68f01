package com.easefun.polyvsdk.screenshot;

/**
 * 视频截图异常信息
 */

public interface ScreenshotException {
    /*网络异常*/
    int NETWORK_EXCEPTION = 1;
    /*创建文件失败*/
    int CREATE_FILE_FAIL = 2;
    /*存储空间不足*/
    int STORAGE_NOT_ENOUGH = 3;
    /*应答失败*/
    int RESPONSE_FAIL = 4;
    /*获取不到在线视频链接*/
    int GETVIDEO_FAIL = 5;
}
