/*
 * Checks camera hardware features through the PackageManager, and keeps the last Camera opened by
 * openCamera in a static field that getCamera returns.
 */
package media.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

public class CameraUtils {

    private static Camera mCamera;

    /**
     * 检查是否存在camera
     */
    public static boolean hasCamera(Context context) {
        if (context.getPackageManager() != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        } else {
            return false;
        }
    }

    /**
     * 是否有闪光灯
     */
    public static boolean hasFlash(Context context) {
        if (context.getPackageManager() != null) {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        } else {
            return false;
        }
    }

    /**
     * 获取当前的camera 有可能是空
     */
    public static Camera getCamera() {
        return mCamera;
    }

    /**
     * 打开camera，失败时返回null
     */
    public static Camera openCamera(int type) {
        // Cleared first so that a failed open leaves null rather than the previously opened
        // camera. Exceptions from Camera.open are printed and null is returned.
        mCamera = null;
        try {
            mCamera = Camera.open(type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mCamera;
    }
}
