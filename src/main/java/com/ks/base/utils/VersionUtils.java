/*
 * Holds one API-level flag, computed once when the class loads.
 */
package com.ks.base.utils;

import android.os.Build;

public class VersionUtils {
    /** Runtime permissions exist from API 23 (M). */
    public static final boolean IS_AT_LEAST_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
}
