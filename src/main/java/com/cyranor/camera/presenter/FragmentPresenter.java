/*
 * Abstract presenter tied to a Fragment. It declares the operations a subclass must implement:
 * capture, preview, recording, camera switching, exposure, flash, HDR, beauty level, stickers,
 * orientation, mirroring, and the SurfaceTexture and EGL context given to it. It holds no state of
 * its own; the fragment is stored by the base class and returned by getView().
 */
package com.cyranor.camera.presenter;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import androidx.fragment.app.Fragment;

public abstract class FragmentPresenter<T extends Fragment> extends BasePresenter<T> {

    /**
     * The constructor is package-private, so only presenters in this package can extend this
     * class.
     */
    FragmentPresenter(T fragment) {
        super(fragment);
    }

    public abstract void takePicture();

    public abstract void setHdrEnabled(boolean enabled);

    public abstract void startPreview();

    public abstract void stopPreview();

    public abstract void setBeautyLevel(int level);

    public abstract void setStickerPath(String stickersPath);

    public abstract void startRecording();

    public abstract boolean isRecording();

    public abstract void stopRecording();

    public abstract void releaseResources();

    public abstract void switchCamera();

    public abstract void setExposure(int advanced, long expnsure);

    public abstract void setFlashEnabled(boolean selected);

    public abstract void destroy();

    public abstract int getPreviewWidth();

    public abstract int getPreviewHeight();

    public abstract int getCameraId();

    public abstract void setPreviewSize(int surfaceWidth, int surfaceHeight);

    public abstract void setOrientation(int rotation);

    public abstract void setSurfaceTexture(SurfaceTexture surface);

    public abstract void setEglContext(EGLContext previewContext);

    public abstract void setMirrored(boolean mirrored);

    public abstract int getFilterIndex();

    public abstract void setAudioEnabled(boolean enabled);

}
