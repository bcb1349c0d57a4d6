package com.melvitor.androidcustomcamera;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melvitor.androidcustomcamera";
  public static final String BUILD_TYPE = "release";
}
