/*
 * Constant build settings for this library module: package name, debug flag and build type.
 */
package com.syridor.common;

public final class LibraryBuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.syridor.common";
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
}
