/*
 * Build-time constants marking this build as a non-debug release build.
 */
package app.cartoon;

public final class CartoonBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorbeno.cartoon";
  public static final String BUILD_TYPE = "release";
}
