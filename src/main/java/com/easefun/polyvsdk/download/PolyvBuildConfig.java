package com.easefun.polyvsdk.download;

/**
 * 功能： 构建配置类
 */
public final class PolyvBuildConfig {
    // Fields from build type: release
    /**
     * 是否为调试模式.
     */
    public static final boolean DEBUG = false;
    /**
     * 包名.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.easefun.polyvsdk.download";
    /**
     * 构建模式
     */
    public static final String BUILD_TYPE = "release";
    /**
     * 构建渠道
     */
    public static final String FLAVOR = "";
    /**
     * Release build values; VERSION_CODE and VERSION_NAME describe the same build and should
     * change together.
     */
    public static final int VERSION_CODE = 215200;
    public static final String VERSION_NAME = "2.15.2";
}
