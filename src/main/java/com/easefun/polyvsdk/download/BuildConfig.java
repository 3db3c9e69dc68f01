package com.easefun.polyvsdk.download;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  @Deprecated
  public static final String APPLICATION_ID = "com.easefun.polyvsdk.download";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 222020;
  public static final String VERSION_NAME = "2.22.2";
  public static final String LIBRARY_PACKAGE_NAME = "com.easefun.polyvsdk.download";
}
