/*
 * Shows a live camera preview on a SurfaceView and offers flash, camera switching, focusing and
 * still capture. The surface lifecycle drives the camera: surfaceCreated opens and configures it,
 * and surfaceDestroyed removes this callback and releases the camera. resumeCamera re-adds the
 * callback so the next surface creation opens the camera again, and it starts a motion detector
 * that refocuses when the device holds still. The preview size is chosen by closeness to the
 * screen's aspect ratio, and the view's layout size is recomputed from it. Every camera operation
 * checks the shared camera field, which is null before opening, after release or when setup fails.
 */
package com.ks.galberio.imageswap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ks.base.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

import com.ks.cutout.view.StillMotionDetector;
import media.util.CameraUtils;

public class ImageCameraPreView extends SurfaceView implements SurfaceHolder.Callback {
    private static String TAG = ImageCameraPreView.class.getName();
    private SurfaceHolder holder;
    private Camera camera;
    private StillMotionDetector orientationListener;
    /**
     * Flipped by switchCamera: 0 makes the next call look for a back camera, 1 for a front camera.
     * It is not updated when the surface reopens the camera.
     */
    private int cameraFacing;

    private int targetSize;
    private int scaledSize;
    /**
     * Short side over long side of the chosen preview size, e.g. 1080 / 1920 = 0.5625; it stays 0
     * until a camera has been set up.
     */
    private float previewScale = 0;

    public ImageCameraPreView(Context context) {
        super(context);
        initHolder(context);
    }

    public ImageCameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHolder(context);
    }

    public ImageCameraPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHolder(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageCameraPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initHolder(context);
    }


    /**
     * cameraStatus is passed to CameraUtils.openCamera. If the first setup throws, the catch
     * retries with orientation only, without preview size or focus mode. If the retry also throws,
     * camera is set to null, so later calls do nothing.
     */
    private void openCamera(SurfaceHolder holder, int cameraStatus) {
        camera = CameraUtils.openCamera(cameraStatus);
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters;
        try {
            // The preview must be bound to the surface before startPreview, so this runs first
            // inside the try.
            camera.setPreviewDisplay(holder);
            parameters = camera.getParameters();
            // In portrait the preview is turned 90 degrees on screen and the same rotation is set
            // for captured pictures; landscape uses no rotation.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                camera.setDisplayOrientation(90);
                parameters.setRotation(90);
            } else {
                camera.setDisplayOrientation(0);
                parameters.setRotation(0);
            }

            // If no size qualifies this is null and the next line throws, which sends setup to the
            // fallback below.
            final Camera.Size size = chooseOptimalPreviewSize(
                    parameters.getSupportedPreviewSizes(), ScreenUtils2.getScreenWidth(), ScreenUtils2.getScreenHeight());
            final int minSize = Math.min(size.width, size.height);
            int maxSize = Math.max(size.width, size.height);
            previewScale = minSize * 1f / maxSize;

            if (targetSize > minSize) {
                scaledSize = (int) (targetSize / previewScale);
            } else if (targetSize < minSize) {
                scaledSize = (int) (scaledSize * previewScale);
            }

            adjustLayoutSize(size);

            parameters.setPreviewSize(size.width, size.height);
            // Continuous video focus is set only where the device lists it; otherwise the default
            // focus mode stays.
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            camera.startPreview();
            autoFocus();
        } catch (Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
            // The fallback keeps only the rotation settings, so the camera starts with its default
            // preview size and focus mode.
            try {
                parameters = camera.getParameters();
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camera.setDisplayOrientation(90);
                    parameters.setRotation(90);
                } else {
                    camera.setDisplayOrientation(0);
                    parameters.setRotation(0);
                }

                camera.setParameters(parameters);
                camera.startPreview();
                autoFocus();
            } catch (Exception e1) {
                e1.printStackTrace();
                camera.release();
                camera = null;
            }
        }
    }

    /**
     * 当camera.size与屏幕size不一致时，调整view尺寸
     */
    private void adjustLayoutSize(Camera.Size size) {
        // The view must already have layout params, because they are read and changed in place.
        // Example: screen 1080x2340 and size 1920x1080; since 2340 > 1920, width = 2340 * 1080 /
        // 1920 = 1316 and height = 2340. That keeps the preview's 1080:1920 shape at full screen
        // height. Multiplying before dividing keeps the integer result close.
        if (ScreenUtils2.getScreenWidth() == size.width && ScreenUtils2.getScreenHeight() == size.height) {
            return;
        }
        if (ScreenUtils2.getScreenHeight() > size.width) {
            int previewViewWidth = ScreenUtils2.getScreenHeight() * size.height / size.width;
            int previewViewheight = ScreenUtils2.getScreenHeight();
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.width = previewViewWidth;
            lp.height = previewViewheight;
            this.setLayoutParams(lp);
            this.invalidate();
        } else {
            int previewViewWidth = size.height;
            int previewViewheight = size.width;
            ViewGroup.LayoutParams lp = this.getLayoutParams();
            lp.width = previewViewWidth;
            lp.height = previewViewheight;
            this.setLayoutParams(lp);
            this.invalidate();
        }
    }

    /**
     * Shared by every constructor: registers this as the surface callback, keeps the screen on
     * while the surface is shown, and takes the detector instance through the application context.
     */
    private void initHolder(Context context) {
        holder = this.getHolder();
        holder.addCallback(this);
        holder.setKeepScreenOn(true);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        orientationListener = StillMotionDetector.getInstance(context.getApplicationContext());
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The front-facing constant is what gets passed to CameraUtils as its argument.
        openCamera(holder, Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    /**
     * 选择与屏幕比例一致或最接近的预览尺寸
     */
    private Camera.Size chooseOptimalPreviewSize(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        // Screen height over width is compared with each size's width over height, so a 1080x1920
        // screen and a 1920x1080 size both give 1920/1080.
        float ratio = screenHeight * 1f / (screenWidth * 1f);

        float diff_min = 100f;
        List<Camera.Size> chooseSizes = new ArrayList<Camera.Size>();
        List<Camera.Size> halfchooseSizes = new ArrayList<Camera.Size>();
        for (Camera.Size size : sizes) {
            // Sizes whose ratio equals the screen's exactly, as floats, go to chooseSizes. Other
            // sizes narrower than 1000 pixels are skipped, and of the rest only those with the
            // smallest ratio difference are kept, ties included.
            if (size.width * 1f / (size.height * 1f) == ratio) {
                chooseSizes.add(size);
                continue;
            } else {
                if (size.width < 1000) {
                    continue;
                }
                float tempRatio = size.width * 1f / (size.height * 1f);
                float diff = tempRatio - ratio;
                if (Math.abs(diff) < diff_min) {
                    halfchooseSizes.clear();
                    diff_min = Math.abs(diff);
                    halfchooseSizes.add(size);
                } else if (Math.abs(diff) == diff_min) {
                    halfchooseSizes.add(size);
                }
            }
        }
        Camera.Size chooseSize = null;
        // With no exact match, the tallest closest size wins. For ratio 2.1667, 1920x1080 and
        // 1280x720 both differ by 0.3889, so both are kept and 1920x1080 wins on height. The
        // result is null when the list is empty, or when there is no exact match and every size is
        // narrower than 1000.
        if (chooseSizes.isEmpty()) {
            int maxHeight = 0;
            for (Camera.Size size : halfchooseSizes) {
                if (size.height > maxHeight) {
                    maxHeight = size.height;
                    chooseSize = size;
                }
            }
        } else {
            for (Camera.Size size : chooseSizes) {
                if (chooseSize != null) {
                    // Among exact matches, a later size replaces the current choice if it is
                    // taller or wider, so the largest wins.
                    if (size.height > chooseSize.height || chooseSize.width < size.width) {
                        chooseSize = size;
                    }
                } else {
                    chooseSize = size;
                }

            }
        }
        return chooseSize;
    }

    /**
     * Returns true only when this call turned the torch on. A null flash mode, which the camera
     * reports when flash is unsupported, changes nothing and returns false. Any mode other than
     * off, torch or auto included, is switched to off.
     */
    public boolean toggleFlash() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getFlashMode() == null) {
                return false;
            }
            if (parameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                return true;
            } else {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                return false;
            }
        }
        return false;
    }


    public void releaseCamera() {
        if (camera != null) {
            // The preview callback is cleared before stopping and releasing, and camera is set to
            // null so the other methods do nothing afterwards.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void stopOrientationListener() {
        if (orientationListener != null) {
            orientationListener.stopListening();
        }
    }


    /**
     * Re-adds the surface callback removed in surfaceDestroyed so a recreated surface reopens the
     * camera, and each still moment reported by the detector triggers an autofocus.
     */
    public void resumeCamera() {
        addSurfaceCallback();
        if (orientationListener != null) {
            orientationListener.startListening();
            orientationListener.setListener(new StillMotionDetector.StillListener() {
                @Override
                public void onStill() {
                    focusAfterDelay();
                }
            });
        }
    }

    /**
     * Scans camera indices for the first camera facing the other way, releases the current one and
     * reopens with that index. If no camera faces the other way, nothing changes. If reopening
     * fails, camera stays null while cameraFacing still flips.
     */
    public void switchCamera() {
        if (camera == null) return;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (cameraFacing == 1) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                    openCamera(holder, i);
                    cameraFacing = 0;
                    break;
                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                    openCamera(holder, i);
                    cameraFacing = 1;
                    break;
                }
            }
        }
    }


    private void focusAfterDelay() {
        autoFocus();
    }

    public void autoFocus() {
        if (camera != null) {
            try {
                // A null callback starts a focus pass without reporting when it ends; any
                // exception is only logged.
                camera.autoFocus(null);
            } catch (Exception e) {
                Log.d(TAG, "takePhoto " + e);
            }
        }
    }

    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            try {
                // Only the JPEG callback is supplied; if takePicture throws, the error is logged
                // and the callback is never called. After a capture the preview stays stopped
                // until startPreview is called.
                camera.takePicture(null, null, callback);
            } catch (Exception e) {
                Log.d(TAG, "takePhoto " + e);
            }
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void addSurfaceCallback() {
        if (holder != null) {
            holder.addCallback(this);
        }
    }


    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The callback is removed here, which is why resumeCamera adds it back before the surface
        // is created again.
        holder.removeCallback(this);
        releaseCamera();
    }

}
