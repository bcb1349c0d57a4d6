/*
 * Collects camera options into the CameraConfig returned by CameraConfig.getInstance() and then
 * starts CameraActivity from the Activity or Fragment held by a ContextHolder. The constructor
 * stores the CameraCallback in that config, and each setter writes one option and returns this so
 * calls can be chained. launch() builds a bare Intent with no extras, so options have to be set
 * before launch() if they are to be in the config when the camera screen starts.
 */
package app.camera2;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melvitor.androidcustomcamera.R;
import com.cyranor.camera.activity.CameraActivity;
import com.cyranor.camera.camera.CameraConfig;
import com.cyranor.camera.listener.OnPreviewCaptureListener;
import app.camera.CameraCallback;

public final class CameraLauncherBuilder {
         private ContextHolder contextHolder; // 持有上下文对象
         /**
          * Every setter writes straight into this object; the builder keeps no copy of its own.
          */
         private CameraConfig options;

         /**
          * The callback goes into the config at construction, so it is set even if launch() is
          * never called.
          */
         public CameraLauncherBuilder(ContextHolder contextHolder, CameraCallback cameraCallback) {
             this.contextHolder = contextHolder;
             this.options = CameraConfig.getInstance();
             this.options.setCameraCallback(cameraCallback);
         }


         public void launch() {
             Activity activity = contextHolder.getActivity();
             // Both references are weak, so the Activity may already be gone; launch then does
             // nothing and reports nothing.
             if (activity == null) {
                 return;
             }

             Intent intent = new Intent(activity, CameraActivity.class);
             Fragment fragment = contextHolder.getFragment();
             // A Fragment holder starts the screen through the Fragment and gets no custom
             // transition; only the Activity path calls overridePendingTransition.
             if (fragment != null) {
                 fragment.startActivity(intent);
             } else {
                 activity.startActivity(intent);
                 // The enter animation is the slide resource; 0 means no exit animation for the
                 // current Activity.
                 activity.overridePendingTransition(R.anim.preivew_slide_down,0);
             }
         }

         public CameraLauncherBuilder setFullScreen (boolean fullScreen){
             // Enabling full screen also zeroes aspectRatio; disabling it leaves aspectRatio unchanged.
             options.fullScreen = fullScreen;
             if (options.fullScreen) {
                 options.aspectRatio = 0;
             }
             return this;
         }
 
         public CameraLauncherBuilder setShowGrid (boolean showGrid){
             options.showGrid = showGrid;
             return this;
         }
 
         public CameraLauncherBuilder setDebugMode (boolean debugMode){
             options.debugMode = debugMode;
             return this;
         }
 
         public CameraLauncherBuilder setEnableAudio (boolean enableAudio){
             options.enableAudio = enableAudio;
             return this;
         }
 
         public CameraLauncherBuilder setCaptureListener (OnPreviewCaptureListener listener){
             options.captureListener = listener;
             return this;
         }
 
         public CameraLauncherBuilder setShowAlbum (boolean showAlbum){
             options.showAlbum = showAlbum;
             return this;
         }
 
         /**
          * Stored as given with no range check; zero or negative values reach the config
          * unchanged.
          */
         public CameraLauncherBuilder setMaxDuration (int maxDuration){
             options.maxDuration = maxDuration;
             return this;
         }
 
         public CameraLauncherBuilder setSaveToGallery (boolean saveToGallery){
             options.saveToGallery = saveToGallery;
             return this;
         }
 
         public CameraLauncherBuilder setSwitchDuration (int switchDuration){
             // Goes through a setter, while setVideoDuration writes its field directly.
             options.setSwitchDuration(switchDuration);
             return this;
         }
 
         public CameraLauncherBuilder setRequestCode ( int requestCode){
             options.requestCode = requestCode;
             return this;
         }
 
         public CameraLauncherBuilder setAutoFocus ( boolean autoFocus){
             options.autoFocus = autoFocus;
             return this;
         }
 
         public CameraLauncherBuilder setUseFrontCamera ( boolean useFrontCamera){
             options.useFrontCamera = useFrontCamera;
             return this;
         }

    public CameraLauncherBuilder setVideoDuration(int videoDuration) {
        options.videoDuration = videoDuration;
        return this;
    }

    public CameraLauncherBuilder setCameraType(int cameraType) {
        options.cameraType = cameraType;
        return this;
    }
}
