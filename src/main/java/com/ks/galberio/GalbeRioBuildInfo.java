/*
 * Fixed build constants for this module: application id, release build type, logging off.
 */
package com.ks.galberio;

public final class GalbeRioBuildInfo {

    public static final String applicationId = "com.ks.galberio";
    public static final String buildType = "release";

    public static final boolean loggingEnabled = false;
}
