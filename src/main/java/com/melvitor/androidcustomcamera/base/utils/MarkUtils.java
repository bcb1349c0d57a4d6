package com.melvitor.androidcustomcamera.base.utils;

import android.util.Log;

/**
 * Trace marks: each numbered step is written to the verbose log.
 */
public final class MarkUtils {

    private MarkUtils() {
    }

    public static void mark(int step) {
        Log.v("MarkUtils", "mark " + step);
    }
}
