/*
 * Opens an android.hardware.Camera by id into one static field shared by all callers, which
 * getCamera returns later, and checks camera and flash support through the package manager.
 */
package media;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraHelper {
    private static Camera camera;

    public static Camera openCamera(int cameraId) {
        // The field is cleared first, so if Camera.open throws, the exception is swallowed and
        // both this call and getCamera return null.
        camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return camera;
    }

    public static boolean hasCamera(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        }
        return false;
    }

    public static boolean hasFlash(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static Camera getCamera() {
        return camera;
    }
}
