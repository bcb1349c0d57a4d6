/*
 * Runs a camera preview on a SurfaceView and takes a single photo. onResume opens the camera and
 * surfaceCreated supplies the display. Those two arrive in either order, so both call
 * startPreview, which does nothing until it has both. The shutter starts an asynchronous capture
 * guarded by takingPicture. The JPEG callback saves the file, optionally copies it to the gallery,
 * reports the path to CameraConfig's listeners and finishes the activity. onPause gives the camera
 * back.
 */
package com.cyranor.camera.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cyranor.camera.camera.CameraConfig;
import com.cyranor.camera.listener.OnPreviewCaptureListener;
import com.melvitor.androidcustomcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.camera.CameraHolder;
import app.camera.MediaSaver;

/**
 * Camera preview and shutter of CameraActivity: opens the camera that CameraConfig asks for while
 * resumed, writes the photo as a JPEG file, reports its path and closes the screen.
 */
public class CameraFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * Null when closed or when opening failed; every user checks for that.
     */
    private Camera camera;
    /**
     * Set only between surfaceCreated and surfaceDestroyed.
     */
    private SurfaceHolder surfaceHolder;
    /**
     * True from the shutter press until the JPEG arrives or the camera is released; it blocks
     * repeat captures and the back key.
     */
    private boolean takingPicture;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);
        SurfaceView preview = view.findViewById(R.id.camera_preview);
        preview.getHolder().addCallback(this);
        view.findViewById(R.id.btn_take_picture).setOnClickListener(v -> takePicture());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // findCameraId falls back to id 0, so a missing front camera opens camera 0 instead.
        camera = CameraHolder.open(findCameraId(CameraConfig.getInstance().useFrontCamera));
        if (camera == null) {
            Toast.makeText(requireContext(), R.string.camera_open_failed, Toast.LENGTH_SHORT).show();
            // With no camera the shutter does nothing, because takePicture returns early on null.
            return;
        }
        startPreview();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Releasing here frees the camera for other apps; it is opened again on the next onResume.
        releaseCamera();
    }

    /** The Home key leaves the app: the camera is given back at once. */
    public void onHomePressed() {
        // onPause runs after this and calls releaseCamera again, which does nothing once camera is
        // null.
        releaseCamera();
    }

    /** A press during a capture is consumed, so the photo is not lost half-way. */
    public boolean handleBackPressed() {
        return takingPicture;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceHolder = holder;
        // Covers the case where onResume opened the camera before the surface existed.
        startPreview();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surfaceHolder = null;
        if (camera != null) {
            // The camera stays open without a display until onPause releases it.
            camera.stopPreview();
        }
    }

    /**
     * Returns the first id with the wanted facing. For example, on a device with one back camera,
     * a request for the front camera returns 0, which is also the result when there are no cameras
     * at all.
     */
    private static int findCameraId(boolean front) {
        int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }

    private void startPreview() {
        if (camera == null || surfaceHolder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException e) {
            // A failed preview setup is only logged; the camera stays open with a blank preview.
            e.printStackTrace();
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared so that a capture cut short by a pause can't block the shutter or the back key
        // after resume.
        takingPicture = false;
    }

    private void takePicture() {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        // Only the JPEG callback is supplied; the shutter and raw callbacks are null. The platform
        // stops the preview for the capture.
        camera.takePicture(null, null, (data, taken) -> onPictureTaken(data));
    }

    private void onPictureTaken(byte[] data) {
        FragmentActivity activity = getActivity();
        // Reset before the activity check so a later capture is not blocked.
        takingPicture = false;
        if (activity == null) {
            return;
        }
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Saved as camera_ plus the current milliseconds, in the app's external Pictures folder,
        // or in internal storage when that folder is unavailable.
        File file = new File(dir != null ? dir : activity.getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            Toast.makeText(activity, R.string.camera_save_failed, Toast.LENGTH_SHORT).show();
            // The capture stopped the preview, so it is restarted to let the user try again.
            startPreview();
            return;
        }
        CameraConfig config = CameraConfig.getInstance();
        if (config.saveToGallery) {
            // The JPEG is decoded only for the gallery copy; if decoding fails, that copy is
            // skipped silently and the path is still reported.
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                MediaSaver.saveBitmap(activity, bitmap);
            }
        }
        if (config.captureListener != null) {
            config.captureListener.onMediaCaptured(file.getPath(), OnPreviewCaptureListener.MEDIA_TYPE_PHOTO);
        }
        if (config.cameraCallback != null) {
            config.cameraCallback.onCaptured(file.getPath());
        }
        // onPause follows and releases the camera.
        activity.finish();
    }
}
