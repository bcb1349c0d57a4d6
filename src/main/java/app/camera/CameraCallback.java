package app.camera;

/**
 * Handed to the camera options through CameraLauncherBuilder; the camera screens report to it.
 * No member of it is called in the tree.
 */
public interface CameraCallback {
}
