package com.easefun.polyvsdk.init;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频SDK策略类
 *
 */
public class PolyvSDKStrategy {
    /**
     * 默认
     */
    public static final int DEFAULT = 1;
    /**
     * http与https策略
     */
    public static final int HTTP_IP_AND_HTTPS = 2;
    /**
     * 智能选择策略
     */
    public static final int AI_GU_XUAN = 3;
    /**
     * 默认
     */
    public static final int ABI_DEFAULT = 1;
    /**
     * 强制armeabi 或 armeabi-v7a
     */
    public static final int ABI_ARMEABI_AND_ARMEABI_V7A = 2;

    /**
     * 取值为上述SDK策略常量
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface SDKStrategy {
    }

    /**
     * 取值为上述ABI策略常量
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface ABIStrategy {
    }

}
