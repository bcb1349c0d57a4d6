/*
 * Checks and requests Android runtime permissions. hasPermissions tests a whole set against this
 * process, and requestPermissions forwards a request to a framework Activity or
 * android.app.Fragment, whose onRequestPermissionsResult later receives the answer with the same
 * request code.
 */
package com.ks.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils3 {

    private static final String TAG = "NOJI";

    /**
     * All-or-nothing: the first denied permission returns false, and an empty perms array gives
     * true because the loop never runs.
     */
    public static boolean hasPermissions(Context context, String... perms) {

        boolean hasPermission = false;

        if ((context == null) || (perms == null)) {
            return false;
        }

        try {
            for (String perm : perms) {

                hasPermission = (context.checkPermission(perm, android.os.Process.myPid(), android.os.Process.myUid()) ==
                        PackageManager.PERMISSION_GRANTED);

                if (!hasPermission) {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private static boolean canRequestPermissions(Object object) {
        // Only the framework android.app.Fragment type counts, so a support-library or AndroidX
        // fragment is not accepted and its request is dropped.
        boolean isValid = ((object instanceof Fragment) || (object instanceof Activity));
        isValid = isValid && VersionUtils.IS_AT_LEAST_M;
        return isValid;
    }


    public static void requestPermissions(
            Object object, int requestCode, String... perms) {

        // Invalid targets and API levels below M return with no callback, so callers cannot tell a
        // dropped request from a pending one.
        if (object == null || perms == null) {
            return;
        }

        if (!canRequestPermissions(object)) {
            return;
        }

        requestPermissionsInternal(object, perms, requestCode);
    }


    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsInternal(Object object, String[] perms, int requestCode) {

        if (object instanceof Activity) {
            ((Activity) object).requestPermissions(perms, requestCode);
        } else if (object instanceof Fragment) {
            ((Fragment) object).requestPermissions(perms, requestCode);
        }
    }

}
