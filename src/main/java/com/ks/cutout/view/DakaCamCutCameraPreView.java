/*
 * Runs a Camera1 preview on a SurfaceView. When the surface is created it opens a camera, orients
 * it to the screen, picks a preview size close to the screen's aspect ratio, resizes the view to
 * match and starts the preview; when the surface is destroyed it releases the camera. The camera,
 * holder and facing flag are shared by switchCamera, toggleFlash, takePhoto and autoFocus, and
 * each of these does nothing while no camera is open. startFocusSensor connects a shared
 * StillMotionDetector to autoFocus, so the lens refocuses after the phone settles; stopFocusSensor
 * detaches it.
 */
package com.ks.cutout.view;

import app.camera.CameraHolder;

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

import com.ks.base.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 相机预览view
 */
public class DakaCamCutCameraPreView extends SurfaceView implements SurfaceHolder.Callback {

    private static String TAG = DakaCamCutCameraPreView.class.getName();
    /**
     * Process-wide accelerometer detector; while it is listening, its onStill callback triggers
     * autoFocus.
     */
    private StillMotionDetector focusLock;
    private int viewWidth;
    private int viewHeight;
    /**
     * Short side over long side of the chosen preview size, e.g. 1920x1080 gives 1080/1920 =
     * 0.5625; it stays 0 until a size is chosen.
     */
    private float previewScale = 0f;

    public DakaCamCutCameraPreView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Opens the camera at this index through CameraHolder, binds it to the holder and configures
     * it fully. If that throws, it retries with only the orientation set. If the retry also
     * throws, the camera is released and left null.
     */
    private void openCamera(SurfaceHolder holder, int cameraIndex) {
        camera = CameraHolder.open(cameraIndex);
        if (camera != null) {
            try {
                camera.setPreviewDisplay(holder);
                Camera.Parameters parameters = camera.getParameters();

                //根据屏幕旋转屏幕数据旋转方向，如果不这样设置，我们前置摄像头的时候，成像旋转方向是不对的
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //竖屏
                    camera.setDisplayOrientation(90);
                    // setRotation sets the rotation recorded for captured pictures, separately
                    // from the on-screen preview orientation set just above.
                    parameters.setRotation(90);
                } else {
                    //横屏
                    camera.setDisplayOrientation(0);
                    parameters.setRotation(0);
                }

                // Sizes are compared against screen pixels. chooseBestPreviewSize returns null
                // when no supported size qualifies; the dereference below then throws and control
                // moves to the orientation-only branch.
                Camera.Size bestSize = chooseBestPreviewSize(parameters.getSupportedPreviewSizes(), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                int size = Math.min(bestSize.width, bestSize.height);
                // Example: a 1920x1080 preview gives size 1080 and previewScale 0.5625.
                previewScale = size * 1f / Math.max(bestSize.width, bestSize.height);
                if (viewWidth > size) {
                    viewHeight = (int) (viewWidth / previewScale);
                } else if (viewWidth < size) {
                    viewHeight = (int) (viewHeight * previewScale);
                }
                // The view is resized before the preview size is applied, so the surface takes the
                // preview's proportions.
                resizeView(bestSize);
                parameters.setPreviewSize(bestSize.width, bestSize.height);
                List<String> focusModes = parameters.getSupportedFocusModes();
                // Continuous-video focus is set only where supported; otherwise the default mode
                // stays and autoFocus below runs one pass.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                }
                // Changes to the Parameters object take effect only once they are passed back
                // here.
                camera.setParameters(parameters);

                camera.startPreview();
                autoFocus();
            } catch (Exception ex) {
                // The fallback keeps the camera's default preview size and focus mode and applies
                // only orientation, so the preview can still start when those settings were
                // rejected.
                Log.d(TAG, "Error setting camera preview: " + ex.getMessage());
                try {
                    Camera.Parameters parameters = camera.getParameters();
                    //根据屏幕旋转屏幕数据旋转方向，如果不这样设置，我们前置摄像头的时候，成像旋转方向是不对的
                    int orientation = getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        //竖屏
                        camera.setDisplayOrientation(90);
                        parameters.setRotation(90);
                    } else {
                        //横屏
                        camera.setDisplayOrientation(0);
                        parameters.setRotation(0);
                    }

                    camera.setParameters(parameters);

                    camera.startPreview();
                    autoFocus();
                } catch (Exception e) {
                    // Second failure: the camera is released and set to null, so every public
                    // method below treats it as closed.
                    ex.printStackTrace();
                    camera.release();
                    camera = null;
                }
            }
        }
    }

    /**
     * 调整预览的宽高
     */
    private void resizeView(Camera.Size size) {
        // The view is left alone only when the preview matches the screen in both dimensions.
        if (ScreenUtils.getScreenWidth() != size.width || ScreenUtils.getScreenHeight() != size.height) {
            if (ScreenUtils.getScreenHeight() > size.width) {
                //如果屏幕高度大于预览的宽
                int width = ScreenUtils.getScreenHeight() * size.height / size.width;
                int height = ScreenUtils.getScreenHeight();
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                setLayoutParams(layoutParams);
                invalidate();
            } else {
                // Otherwise the preview size itself is used with width and height swapped to
                // portrait.
                int width = size.height;
                int height = size.width;
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                setLayoutParams(layoutParams);
                invalidate();
            }
        }
    }

    /**
     * 初始化SurfaceHolder和静止检测器
     */
    private void init(Context context) {
        //获取SurfaceHolder对象
        surfaceHolder = getHolder();
        //添加回调
        surfaceHolder.addCallback(this);
        //设置屏幕常亮
        surfaceHolder.setKeepScreenOn(true);
        //设置capture控件不维护自己的缓冲区，Surface类型默认为camera所使用的类型
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // getInstance hands back one shared detector, so every preview view shares its sensor
        // registration and single listener slot.
        focusLock = StillMotionDetector.getInstance(context.getApplicationContext());
    }

    /**
     * 选出与屏幕比例最接近的预览尺寸
     *
     * @param sizes  supported preview sizes
     * @param width  screen view portWidth
     * @param height screen view portHeight
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> sizes, int width, int height) {
        // The starting difference of 100 is far above any realistic ratio gap, so the first size
        // at least 1000 wide becomes the initial candidate.
        float diff = 100f;
        // Screen height over width, e.g. 2340/1080 ≈ 2.167. It is compared with preview width over
        // height, i.e. preview sizes are read as landscape.
        float xdy = height * 1f / (width * 1f);
        List<Camera.Size> list = new ArrayList<>();
        //比例一致以外的几率都不考虑
        for (Camera.Size size : sizes) {
            float v = size.width * 1f / (size.height * 1f);
            // Exact float equality: only sizes with precisely the same ratio qualify, e.g.
            // 1920x1080 for a 1080x1920 screen.
            if (v == xdy) {
                list.add(size);
            }
        }
        Camera.Size bestSize = null;
        if (!list.isEmpty()) {
            for (Camera.Size s : list) {
                if (bestSize == null) {
                    bestSize = s;
                } else {
                    // The current pick stays only if it is at least as large in both dimensions.
                    // Otherwise the later size replaces it, so when neither size dominates the
                    // other, list order decides.
                    if (bestSize.height >= s.height && bestSize.width >= s.width) {
                        bestSize = bestSize;
                    } else {
                        bestSize = s;
                    }
                }
            }
        } else {
            list = new ArrayList<>();
            //找出比例差异最小的
            for (Camera.Size size : sizes) {
                //相机宽度分辨率不能太小
                if (size.width < 1000) {
                    continue;
                }

                //相机宽：高
                float v = size.width * 1f / (size.height * 1f);
                //计算差值
                float i = v - xdy;
                // Sizes tied on the smallest difference are gathered, and the tallest of them is
                // taken below.
                if (Math.abs(i) < diff) {
                    diff = Math.abs(i);
                    list.clear();
                    list.add(size);
                } else if (Math.abs(i) == diff) {
                    list.add(size);
                }
            }

            //取高度最大的
            int maxHeight = 0;
            // If every size was under 1000 wide, the list is empty and null is returned.
            for (Camera.Size s : list) {
                if (s.height > maxHeight) {
                    bestSize = s;
                    maxHeight = s.height;
                }
            }
        }
        return bestSize;
    }

    /**
     * 切换闪光灯
     *
     * @return true -打开了闪光灯
     * false -关闭了闪光灯
     */
    public boolean toggleFlash() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // A null flash mode means the camera reports no flash support; nothing is changed and
            // off is reported.
            if (parameters.getFlashMode() == null) {
                return false;
            }
            // Off switches to torch, a steady light rather than a capture flash. Any other mode,
            // such as auto, on or torch, is switched off.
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

    /**
     * The open camera, or null before surfaceCreated, after a release, or after a failed open.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    /**
     * switchCamera sets this to 0 after opening a front camera and to 1 after a back one. The open
     * in surfaceCreated leaves it at 0, so the first switch looks for a back camera.
     */
    private int cameraFacing;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opening waits for this callback because setPreviewDisplay needs a live surface.
        openCamera(holder,Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Removing the callback means a recreated surface does not reopen the camera until
        // addSurfaceCallback runs again, which startFocusSensor does.
        holder.removeCallback(this);
        releaseCamera();
    }

    /**
     * The preview callback is cleared before stopping and releasing. A second call does nothing
     * because camera is already null.
     */
    public void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void stopFocusSensor() {
        if (focusLock != null) {
            focusLock.stopListening();
        }
    }

    /**
     * Re-registers the surface callback, then starts the detector. startListening resets its
     * state, and the listener is attached afterwards.
     */
    public void startFocusSensor() {
        addSurfaceCallback();
        if (focusLock != null) {
            focusLock.startListening();
            focusLock.setListener(this::onFocusReleased);
        }
    }

    private void onFocusReleased() {
        autoFocus();
    }

    /**
     * Scans for the first camera on the side opposite cameraFacing, then releases the current
     * camera and reopens on that index. If no such camera exists, the current one stays open.
     */
    public void switchCamera() {
        if (camera == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (cameraFacing == 1) {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                    openCamera(surfaceHolder, i);
                    cameraFacing = 0;
                    return;
                }
            } else {
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    camera.stopPreview();
                    camera.setPreviewCallback(null);
                    camera.release();
                    camera = null;
                    openCamera(surfaceHolder, i);
                    cameraFacing = 1;
                    return;
                }
            }
        }
    }

    /**
     * Runs a single autofocus pass with no callback; exceptions, such as a call made while the
     * preview is stopped, are only logged.
     */
    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(null);
            } catch (Exception exception) {
                Log.d(TAG, "takePhoto " + exception);
            }
        }
    }

    /**
     * Captures with no shutter or raw callback. Camera1 stops the preview after a capture, so
     * startPreview must be called to resume it.
     */
    public void takePhoto(Camera.PictureCallback callback) {
        if (camera != null) {
            try {
                camera.takePicture(null, null, callback);
            } catch (Exception exception) {
                Log.d(TAG, "takePhoto " + exception);
            }
        }
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void addSurfaceCallback() {
        if (surfaceHolder != null) {
            surfaceHolder.addCallback(this);
        }
    }


    /**
     * Every constructor runs init, so views inflated from XML also register the surface callback
     * and the detector.
     */
    public DakaCamCutCameraPreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DakaCamCutCameraPreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DakaCamCutCameraPreView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }
}
