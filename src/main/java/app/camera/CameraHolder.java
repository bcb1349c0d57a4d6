/*
 * Opens a camera by id into one static field that getCamera returns. Because the field is cleared
 * first, a failed open leaves null there rather than an earlier camera.
 */
package app.camera;

import android.hardware.Camera;

public class CameraHolder {

    private static Camera camera;

    public static Camera open(int cameraId) {
        camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            // camera not available, null is returned
        }

        return camera;
    }

    public static Camera getCamera() {
        return camera;
    }
}
