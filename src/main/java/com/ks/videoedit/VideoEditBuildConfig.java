/*
 * Fixed build constants for this module: release build type, debugging off, and its application
 * id.
 */
package com.ks.videoedit;

/**
 * DakaCam
 * 编辑视频
 */
public final class VideoEditBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ks.videoedit";
    public static final String BUILD_TYPE = "release";
}
