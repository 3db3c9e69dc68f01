/*
 * Codes 12001 to 12004 that PolyvPptZipDownloader hands to its listener's onFailure;
 * PptErrorReason lists no values, so it only marks ints meant to hold one of these codes.
 */
package com.easefun.polyvsdk.download.ppt;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 高清ppt失败的类型
 */
public class PolyvPptErrorReason {

    /**
     * 网络请求权限失败，对应zip网络请求
     */
    public static final int NETWORK_DENIED = 12001;

    /**
     * 客户端问题，对应zip下载客户端问题
     */
    public static final int CLIENT_ERROR = 12002;

    /**
     * 服务端问题
     */
    public static final int SERVER_ERROR = 12003;

    /**
     * 写文件失败
     */
    public static final int FILE_ERROR = 12004;

    @Retention(RetentionPolicy.RUNTIME)
    public @interface PptErrorReason {

    }
}
