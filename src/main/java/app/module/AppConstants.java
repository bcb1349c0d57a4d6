/*
 * Compile-time build constants for a release, non-debug build.
 */
package app.module;

public final class AppConstants {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ks.app";
    public static final String BUILD_TYPE = "release";
}
