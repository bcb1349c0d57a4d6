/*
 * Single-method callback that CameraConfig holds and that CameraFragment calls with the saved
 * JPEG's path.
 */
package app.camera;

/**
 * Told by the camera screen where the photo it took was written.
 */
public interface CameraCallback {
    void onCaptured(String path);
}
