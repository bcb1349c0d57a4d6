/*
 * A camera preview view that opens the front camera when its surface is created, picks a preview
 * size close to the screen's aspect ratio, resizes itself to match, and starts the preview with
 * autofocus. The SurfaceHolder callbacks drive the lifecycle: surfaceCreated opens and configures
 * the camera through startCameraPreview, and surfaceDestroyed removes the callback and releases
 * it. The camera field is the shared state, and every public camera action does nothing (or
 * returns false) while it is null. prepareCameraAsync re-registers the callback and links a
 * StillMotionDetector whose listener triggers a refocus.
 */
package com.ks.videoedit.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ks.base.utils.ScreenUtils;

import media.util.CameraUtils;

import java.util.ArrayList;
import java.util.List;

public class DakaCamCameraPreView extends SurfaceView implements SurfaceHolder.Callback {
    private static String logTag = DakaCamCameraPreView.class.getName();
    /**
     * Holds the open camera, or null before the surface exists, after release, or after both setup
     * attempts fail.
     */
    private Camera camera;
    private SurfaceHolder surfaceHolder;

    private com.ks.cutout.view.StillMotionDetector appCacheHelper;
    /**
     * Read and flipped between 0 and 1 by switchCamera to choose which facing to open next.
     */
    private int cameraFacing;
    private int viewWidth;
    private int scaledHeight;
    /**
     * Short side divided by long side of the chosen preview size; for example, 1920x1080 gives
     * 0.5625.
     */
    private float aspectRatio = 0;



    /**
     * All four constructors route to initHolderAndHelper, so every instance listens to its own
     * holder and gets the shared detector.
     */
    public DakaCamCameraPreView(Context paramContext) {
        super(paramContext);
        this.initHolderAndHelper(paramContext);
    }

    public DakaCamCameraPreView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        this.initHolderAndHelper(paramContext);
    }

    public DakaCamCameraPreView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
        this.initHolderAndHelper(paramContext);
    }

    @TargetApi(value=21)
    public DakaCamCameraPreView(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        super(paramContext, paramAttributeSet, paramInt1, paramInt2);
        this.initHolderAndHelper(paramContext);
    }

    /**
     * Size changes are ignored, because preview setup happens entirely in surfaceCreated.
     */
    @Override
    public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
        // Opens the front camera each time the surface is created, whatever cameraFacing holds.
        startCameraPreview(paramSurfaceHolder,Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Opens the camera with the given id and sets orientation, preview size and focus mode. If any
     * step throws, it retries with orientation only; if that also fails, it releases the camera
     * and leaves the field null.
     */
    private void startCameraPreview(SurfaceHolder paramSurfaceHolder,int cameraID) {
        this.camera = CameraUtils.openCamera(cameraID);
        if (camera != null) {
            try {

                camera.setPreviewDisplay(paramSurfaceHolder);
                Camera.Parameters localParameters = camera.getParameters();

                // Sensor output is landscape, so portrait needs a 90 degree display rotation;
                // setRotation sets the rotation applied to captured JPEGs.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    camera.setDisplayOrientation(90);
                    localParameters.setRotation(90);
                } else {
                    camera.setDisplayOrientation(0);
                    localParameters.setRotation(0);
                }

                Camera.Size localSize = chooseBestPreviewSize(localParameters.getSupportedPreviewSizes(), ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                int i = Math.min(localSize.width,localSize.height);
                int j = Math.max(localSize.width , localSize.height);
                aspectRatio = (i*1.0f) / (j);

                // Example: a viewWidth of 1200 against a short side of 1080 at 0.5625 gives
                // scaledHeight 2133.
                if(viewWidth > i){
                    scaledHeight = (int) (viewWidth /aspectRatio);
                }else if(viewWidth < i){
                    scaledHeight = (int) (scaledHeight *aspectRatio);
                }

                // Must run while the view has layout params, because adjustLayoutToPreview writes
                // into getLayoutParams directly.
                adjustLayoutToPreview(localSize);

                //设置预览尺寸
                localParameters.setPreviewSize(localSize.width, localSize.height);
                // Continuous video focus is set only when the device lists it; otherwise the
                // default mode stays.
                if (localParameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    localParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                camera.setParameters(localParameters);
                camera.startPreview();
                autoFocusCamera();
            }catch (Exception localException) {
                // The fallback also runs when chooseBestPreviewSize returns null; it keeps the
                // camera's default preview size and focus mode.
                Log.d(logTag, "Error- -setting- -camera- -preview: " + localException.getMessage());
                try {
                    Camera.Parameters localParameters = camera.getParameters();
                    // Orientation 1 is ORIENTATION_PORTRAIT, so this mirrors the first attempt's
                    // rotation choice, treating a missing configuration as landscape.
                    if ((this.getResources().getConfiguration() == null) || (this.getResources().getConfiguration().orientation != 1)) {
                        this.camera.setDisplayOrientation(0);
                        localParameters.setRotation(0);
                    } else {
                        this.camera.setDisplayOrientation(90);
                        localParameters.setRotation(90);
                    }
                    camera.setParameters(localParameters);
                    camera.startPreview();

                    autoFocusCamera();
                }catch (Exception localException1) {
                    localException.printStackTrace();
                    this.camera.release();
                    this.camera = null;
                }
            }
        }
    }

    /**
     * 调整surfaceView 尺寸
     */
    private void adjustLayoutToPreview(Camera.Size previewSize) {
        // Preview sizes are landscape, so the preview width is compared against the screen height.
        // Example: on a 1080x2340 screen with a 1920x1080 preview, the first branch gives a width
        // of 2340*1080/1920 = 1316 (integer division) and a height of 2340. The view fills the
        // height, keeps the preview's aspect and overflows the width.
        if (ScreenUtils.getScreenWidth() != previewSize.width || ScreenUtils.getScreenHeight() != previewSize.height){
                if (ScreenUtils.getScreenHeight() > previewSize.width) {
                    int videoWidth = (ScreenUtils.getScreenHeight() * previewSize.height) / previewSize.width;
                    int videoHeight = ScreenUtils.getScreenHeight();

                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.width = videoWidth;
                    layoutParams.height = videoHeight;
                    setLayoutParams(layoutParams);
                    invalidate();
                } else {
                    // Otherwise the view takes the preview size swapped into portrait.
                    int videoWidth = previewSize.height;
                    int videoHeight = previewSize.width;
                    ViewGroup.LayoutParams layoutParams = getLayoutParams();
                    layoutParams.width = videoWidth;
                    layoutParams.height = videoHeight;
                    setLayoutParams(layoutParams);
                    invalidate();
                }
        }
    }

    private void initHolderAndHelper(Context paramContext) {
        this.surfaceHolder = getHolder();
        this.surfaceHolder.addCallback(this);
        this.surfaceHolder.setKeepScreenOn(true);
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The detector is a singleton fetched with the application context.
        this.appCacheHelper = com.ks.cutout.view.StillMotionDetector.getInstance(paramContext.getApplicationContext());
    }


    /**
     * Compares each landscape size's width/height with the screen's height/width, using exact
     * float equality. Example: a 1080x2160 screen gives 2.0, which 2160x1080 matches. With no
     * exact match, sizes narrower than 1000 are skipped, the sizes nearest in ratio are kept, and
     * the tallest of those wins. Returns null when there is no exact match and no size is 1000 or
     * wider.
     */
    private Camera.Size chooseBestPreviewSize(List<Camera.Size> paramList ,int sWidth ,int sHight) {
        ArrayList<Camera.Size> arrayList = new ArrayList<Camera.Size>();

        float ratio =  (sHight * 1.0f) / (sWidth * 1.0f) ;
        Camera.Size bestSize = null ;

        for (Camera.Size size : paramList){
              float r = (size.width * 1.0f) / (size.height * 1.0f)  ;
              if(r == ratio){
                  arrayList.add(size) ;
              }
        }

        if(!arrayList.isEmpty()){
           for(Camera.Size size : arrayList){
               // The previous pick is kept when it is at least as tall and as wide, so the largest
               // size wins.
               if(bestSize != null && bestSize.height >= size.height && bestSize.width >= size.width) {
                    size = bestSize;
               }
               bestSize = size;
           }
        }else{
            List<Camera.Size> subBestArray = new ArrayList<Camera.Size>();
            // Starts far above any real ratio difference, so the first qualifying size always
            // becomes a candidate.
            float subRatio  = 100 ;
            for(Camera.Size size : paramList){
                if(size.width < 1000){
                    continue;
                }
                float ageRatio = ((size.width * 1.0f) / (size.height *1.0f) ) - ratio;
                if(Math.abs(ageRatio) < subRatio){
                    subRatio = Math.abs(ageRatio) ;
                    subBestArray.clear();
                    subBestArray.add(size) ;
                }else if(Math.abs(ageRatio) == subRatio){
                    subBestArray.add(size) ;
                }
            }

            int bestHeigth = 0 ;
            for(Camera.Size size : subBestArray){
                if(size.height > bestHeigth){
                    bestHeigth = size.height;
                    bestSize = size ;
                }
            }
        }
        return bestSize ;
    }

    /**
     * 切换闪光灯（手电筒模式）
     *
     */
    public boolean toggleFlash() {
        if (this.camera != null) {
            Camera.Parameters localParameters = camera.getParameters();
            // A null flash mode means the camera reports no flash, so nothing changes.
            if (localParameters.getFlashMode() == null) return false;
            // Returns true only when the torch was just turned on; any other mode, such as auto,
            // is switched to off.
            if (localParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_OFF)) {
                localParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(localParameters);
                return true;
            }else {
                localParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF );
                camera.setParameters(localParameters);
                return false ;
            }
        }
        return false;
    }

    /**
     * 释放相机
     */
    public void releaseCamera() {
        if (this.camera != null) {
            // The preview callback is cleared before stopping and releasing, and nulling the field
            // makes repeated calls no-ops.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.release();
            this.camera = null;
        }
    }

    public void resumeAppHelper() {
        if(null != appCacheHelper) {
            // Stops the detector listening, pairing with startListening in prepareCameraAsync.
            appCacheHelper.stopListening();
        }
    }
    public void prepareCameraAsync() {
        // Adds the callback again because surfaceDestroyed removed it, so a recreated surface runs
        // surfaceCreated and reopens the camera.
        this.registerHolderCallback();
        if(null != appCacheHelper) {
            appCacheHelper.startListening();
        }
        if(null != appCacheHelper) {
            // When the detector fires, autoFocusCamera runs through refocusAfterResume.
            appCacheHelper.setListener(() -> refocusAfterResume());
        }
    }

    private void refocusAfterResume(){
        autoFocusCamera();
    }

    public void switchCamera(){
        if(camera == null){
            return;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();

        // Scans camera ids and stops at the first camera whose facing equals cameraFacing, then
        // flips the field. The current camera is stopped and released before startCameraPreview
        // opens the new id on the same holder.
        for(int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if(cameraFacing == 1) {
                if(cameraInfo.facing == 1) {
                    camera.stopPreview();
                    camera.setPreviewCallback((Camera.PreviewCallback)null);
                    camera.release();
                    camera = null;
                    this.startCameraPreview(this.surfaceHolder , i);
                    this.cameraFacing = 0;
                    break;
                }
            } else if(cameraInfo.facing == 0) {
                camera.stopPreview();
                camera.setPreviewCallback((Camera.PreviewCallback)null);
                camera.release();
                camera = null;
                this.startCameraPreview(this.surfaceHolder ,i);
                this.cameraFacing = 1;
                break;
            }
        }

    }
    /**
     * 自动聚焦
     */
    public void autoFocusCamera() {
        if(null != camera){
            try {
                // A null callback just starts a focus pass; errors, such as when no preview is
                // running, are only logged.
                camera.autoFocus(null);
            }catch (Exception e){
                Log.d(logTag, "-t-a-k-e-P-h-o-t-o- " +e);
            }
        }
    }

    /**
     * 拍照
     * @param takePictureCallback
     */
    public void takePhoto(Camera.PictureCallback takePictureCallback) {
        if (null != camera) {
            try {
                // Only a JPEG callback is passed; the preview halts after capture until
                // resumePreview restarts it.
                this.camera.takePicture(null, null, takePictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 恢复预览
     */
    public void resumePreview() {
        if(null != camera){
            camera.startPreview();
        }
    }

    /**
     * 注册holder
     */
    public void registerHolderCallback() {
        if(null != surfaceHolder){
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
        // With the callback removed, a later surface is not picked up until registerHolderCallback
        // or prepareCameraAsync adds it again.
        paramSurfaceHolder.removeCallback(this);
        this.releaseCamera();
    }

}
