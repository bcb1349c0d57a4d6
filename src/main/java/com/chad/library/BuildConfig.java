package com.chad.library;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.chad.library";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "unspecified";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "";
  @Deprecated
  public static final String APPLICATION_ID = "com.chad.library";
}
