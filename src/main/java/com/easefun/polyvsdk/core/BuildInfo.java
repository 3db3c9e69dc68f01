/*
 * Holds fixed build constants for this library: a release build with debugging off, an empty
 * flavor, and its version name and code.
 */
package com.easefun.polyvsdk.core;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.easefun.polyvsdk.core";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 215200;
  public static final String VERSION_NAME = "2.15.2";
}
