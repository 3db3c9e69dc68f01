package com.easefun.polyvsdk.core;

/**
 * 主项目类库的build配置
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.easefun.polyvsdk.core";
    public static final int VERSION_CODE = 22000;
    public static final String VERSION_NAME = "2.2.0";

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
}
