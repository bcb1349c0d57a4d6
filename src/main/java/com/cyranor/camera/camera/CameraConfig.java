/*
 * Process-wide options object, created once when the class loads. Every option is a public mutable
 * field, and screens share state by reading and writing that one instance. The class itself never
 * resets a field, so values set for one launch stay in place until someone overwrites them.
 */
package com.cyranor.camera.camera;

import com.cyranor.camera.listener.OnPreviewCaptureListener;

import app.camera.CameraCallback;

/**
 * The camera's options, one shared instance: CameraLauncherBuilder writes them before it starts
 * CameraActivity, CameraSettingActivity toggles the debug overlays, CameraFragment reads them.
 */
public final class CameraConfig {

    /**
     * The private constructor below makes this the only instance.
     */
    private static final CameraConfig INSTANCE = new CameraConfig();

    public boolean showFacePoints;
    public boolean showFps;

    public boolean fullScreen;
    /** 0: the preview fills the screen. */
    public int aspectRatio;
    public boolean showGrid;
    public boolean debugMode;
    public boolean enableAudio;
    public OnPreviewCaptureListener captureListener;
    public boolean showAlbum;
    public int maxDuration;
    public boolean saveToGallery;
    public int switchDuration;
    public int videoDuration;
    public int requestCode;
    public boolean autoFocus;
    public boolean useFrontCamera;
    public int cameraType;
    /**
     * The fragment calls this after captureListener and passes it the same file path.
     */
    public CameraCallback cameraCallback;

    private CameraConfig() {
    }

    public static CameraConfig getInstance() {
        return INSTANCE;
    }

    public void setCameraCallback(CameraCallback cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public void setSwitchDuration(int switchDuration) {
        this.switchDuration = switchDuration;
    }
}
