/*
 * Compile-time constants for one release build: application id, build type, distribution channel,
 * version name and code, a build stamp, and two feature flags.
 */
package com.ks.dakacam;

public final class DakaCamBuildInfo {

    public static final String applicationId = "com.dorbeno.bbx";
    public static final String buildType = "release";
    public static final String channel = "cutout_oppo";
    public static final String versionName = "1.4.19";
    public static final int versionCode = 10419;

    public static final boolean crashReportingEnabled = false;

    public static final String buildTime = "2024_1203_1235";
    public static final boolean loggingEnabled = true;
}
