/*
 * Build-time constants marking this build as a non-debug release build.
 */
package app.cache;

public final class CacheBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syridor.cache";
  public static final String BUILD_TYPE = "release";
}
