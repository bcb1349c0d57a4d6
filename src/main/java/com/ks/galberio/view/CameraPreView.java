/*
 * Shows the Android Camera preview on this SurfaceView, opening the camera only while the surface
 * exists. surfaceCreated opens and starts the preview, and surfaceDestroyed closes it; openCamera,
 * startPreview and closeCamera can also be called directly and are each skipped when their
 * precondition fails. The facing field chooses the camera, findCameraId maps it to a device id,
 * and switchCamera flips it and reopens.
 */
package com.ks.galberio.view;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import media.CameraHelper;

/**
 * Camera preview of the face capture screen. The camera is opened through CameraHelper, so the
 * screen takes its frames from CameraHelper.getCamera(); it starts on the front camera and opens
 * once the surface exists.
 */
public class CameraPreView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Non-null only between a successful open and closeCamera; every method checks it before use.
     */
    private Camera camera;
    /**
     * The facing to open next; only switchCamera changes it.
     */
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set from surfaceCreated until surfaceDestroyed, because setPreviewDisplay needs a live
     * surface.
     */
    private boolean surfaceReady;

    public CameraPreView(Context context) {
        this(context, null);
    }

    public CameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Opens the camera of the current facing and shows it on the surface; no-op while open. */
    public void openCamera() {
        // Both an open camera and a missing surface make this a no-op, so calling it twice never
        // opens a second camera.
        if (camera != null || !surfaceReady) {
            return;
        }
        camera = CameraHelper.openCamera(findCameraId(facing));
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(getHolder());
            // Portrait rotates the preview by 90 degrees and every other orientation uses 0, so
            // the preview is upright in the two common layouts.
            boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            camera.setDisplayOrientation(portrait ? 90 : 0);
        } catch (Exception e) {
            // A failure while binding the display releases the camera, leaving camera null, so a
            // later openCamera can retry.
            closeCamera();
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            // The preview is stopped before release; after release the Camera object cannot be
            // used again, so the field is cleared.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        closeCamera();
        // Removing the callback stops later surface events from reopening the camera.
        getHolder().removeCallback(this);
    }

    /** Turns to the other camera and starts its preview. */
    public void switchCamera() {
        // Toggles between front and back; without a surface, the open and start below do nothing
        // and the new facing takes effect at the next surfaceCreated.
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        closeCamera();
        openCamera();
        startPreview();
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first camera id whose facing matches, counting up from 0.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        // With no camera of that facing, id 0 is used; for example, a device with only a back
        // camera opens camera 0 even when the front one is asked for.
        return 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        openCamera();
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        closeCamera();
    }
}
