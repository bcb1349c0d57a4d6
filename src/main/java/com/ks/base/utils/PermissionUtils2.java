/*
 * Checks and requests runtime permissions for the running process. checkPermissions works on any
 * Context; requestPermissions forwards only to a platform Activity or android.app.Fragment on API
 * 23 and above and otherwise returns silently, with results delivered to that container's
 * onRequestPermissionsResult under the given request code.
 */
package com.ks.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

public class PermissionUtils2 {

    private static final String TAG = "ALzm";

    /**
     * Every listed permission must be granted to this process's pid and uid; an empty list returns
     * true because the loop never runs, while a null context or array returns false.
     */
    public static boolean checkPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        if (permissions == null) {
            return false;
        }
        try {
            for (String p : permissions) {
                final int permission = context.checkPermission(p, Process.myPid(), Process.myUid());
                boolean check = permission == PackageManager.PERMISSION_GRANTED;
                if (!check) {
                    return false;
                }
            }
            return true;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean canRequestPermissions(final Object container) {
        boolean isActivity = container instanceof Activity;
        boolean isFragment = container instanceof Fragment;
        boolean isSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        // Requests go out only for an Activity or an android.app.Fragment, and only on
        // API 23 and above.
        return (isFragment || isActivity) && isSupported;
    }


    public static void requestPermissions(Object container, final int requestCode, String... permissions) {
        if (container == null) {
            return;
        }
        if (permissions == null) {
            return;
        }
        if (!canRequestPermissions(container)) {
            return;
        }
        requestPermissionsInternal(container, permissions, requestCode);
    }

    /**
     * TargetApi is needed because requestPermissions exists only from API 23, which
     * canRequestPermissions has already confirmed.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private static void requestPermissionsInternal(Object container, String[] permissions, final int requestCode) {
        // An androidx FragmentActivity matches here as an Activity; an androidx Fragment is not an
        // android.app.Fragment, so it never reaches this call.
        if (container instanceof Activity) {
            ((Activity) container).requestPermissions(permissions, requestCode);
        } else if (container instanceof Fragment) {
            ((Fragment) container).requestPermissions(permissions, requestCode);
        }
    }
}
