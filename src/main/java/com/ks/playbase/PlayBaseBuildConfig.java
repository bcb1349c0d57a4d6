/*
 * Fixed build constants for com.ks.playbase; DEBUG parses the string "false", so it is false.
 */
package com.ks.playbase;

public final class PlayBaseBuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.ks.playbase";
  public static final String BUILD_TYPE = "release";
}
