/*
 * Constant build metadata for the download library: release type, debug off, no flavor, plus its
 * version code and name.
 */
package com.easefun.polyvsdk.download;

public final class SdkBuildInfo {
    public static final boolean debug = false;
    public static final String libraryPackageName = "com.easefun.polyvsdk.download";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = 22000;
    public static final String versionName = "2.2.0";
}
