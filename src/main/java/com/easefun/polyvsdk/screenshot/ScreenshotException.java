package com.easefun.polyvsdk.screenshot;

/**
 * 异常收集
 */

public interface ScreenshotException {
    /**
     * Codes passed on screenshot failure; values must stay distinct.
     */
    int NETWORK_EXCEPTION = 1;//网络异常
    int CREATE_FILE_FAIL = 2;//创建文件失败
    int STORAGE_NOT_ENOUGH = 3;//存储空间不够
    int RESPONSE_FAIL = 4;//响应失败
    int GETVIDEO_FAIL = 5;//获取截图组的地址时失败
    int DATA_EXCEPTION = 6;//存放数据的内存异常
}
