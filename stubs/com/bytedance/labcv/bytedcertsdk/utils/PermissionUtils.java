// Stand-in for the face-liveness (bytedcertsdk) SDK's camera permission helper: asks for CAMERA and
// calls onStart when it is granted, onStop when it is refused.
package com.bytedance.labcv.bytedcertsdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bytedance.labcv.bytedcertsdk.callback.LifecycleCallback;

public class PermissionUtils {
    public static final int REQUEST_CODE = 1001;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static LifecycleCallback pending;

    /** Whether every one of the permissions (CAMERA when null) is granted. */
    public static boolean checkHasPermission(Activity activity, String[] permissions) {
        for (String permission : permissions == null ? CAMERA : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void checkPermissionAndStartFaceLive(Activity activity, LifecycleCallback callback) {
        if (checkHasPermission(activity, null)) {
            callback.onStart();
            return;
        }
        pending = callback;
        ActivityCompat.requestPermissions(activity, CAMERA, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pending == null) {
            return;
        }
        LifecycleCallback callback = pending;
        pending = null;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.onStart();
        } else {
            callback.onStop();
        }
    }
}
