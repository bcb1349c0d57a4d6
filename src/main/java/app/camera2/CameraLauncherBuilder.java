package app.camera2;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melvitor.androidcustomcamera.R;
import com.cyranor.camera.activity.CameraActivity;
import com.cyranor.camera.camera.M6CX_2;
import com.cyranor.camera.listener.OnPreviewCaptureListener;
import app.camera.CameraCallback;

/**
 * Fluent builder: each setter writes into options and returns this, so a later call overwrites an
 * earlier one. launch() starts CameraActivity.
 */
public final class CameraLauncherBuilder {
         private ContextHolder contextHolder; // 持有上下文对象
         private M6CX_2 options;

         public CameraLauncherBuilder(ContextHolder contextHolder, CameraCallback cameraCallback) {
             this.contextHolder = contextHolder;
             this.options = M6CX_2.fGW6();
             // The callback is handed to options before any setter runs.
             this.options.aq0L(cameraCallback);
         }


         public void launch() {
             Activity activity = contextHolder.getActivity();
             // The activity is held weakly and may have been collected; launch then does nothing
             // and reports nothing.
             if (activity == null) {
                 return;
             }

             // The Intent carries no extras.
             Intent intent = new Intent(activity, CameraActivity.class);
             Fragment fragment = contextHolder.getFragment();
             // When a fragment is present, it starts the activity itself. The slide-down
             // transition is applied only on the activity path.
             if (fragment != null) {
                 fragment.startActivity(intent);
             } else {
                 activity.startActivity(intent);
                 activity.overridePendingTransition(R.anim.preivew_slide_down,0);
             }
         }

         public CameraLauncherBuilder setFullScreen (boolean fullScreen){
             // Enabling full screen also zeroes D0Dv; disabling it leaves D0Dv unchanged.
             options.PGdF = fullScreen;
             if (options.PGdF) {
                 options.D0Dv = 0;
             }
             return this;
         }
 
         public CameraLauncherBuilder setShowGrid (boolean showGrid){
             options.NOJI = showGrid;
             return this;
         }
 
         public CameraLauncherBuilder setDebugMode (boolean debugMode){
             options.e303 = debugMode;
             return this;
         }
 
         public CameraLauncherBuilder setEnableAudio (boolean enableAudio){
             options.teE6 = enableAudio;
             return this;
         }
 
         public CameraLauncherBuilder setCaptureListener (OnPreviewCaptureListener listener){
             options.yOnH = listener;
             return this;
         }
 
         public CameraLauncherBuilder setShowAlbum (boolean showAlbum){
             options.sALb = showAlbum;
             return this;
         }
 
         public CameraLauncherBuilder setMaxDuration (int maxDuration){
             options.TzPJ = maxDuration;
             return this;
         }
 
         public CameraLauncherBuilder setSaveToGallery (boolean saveToGallery){
             options.NqiC = saveToGallery;
             return this;
         }
 
         public CameraLauncherBuilder setSwitchDuration (int switchDuration){
             // Goes through the method YSyw, while setVideoDuration writes the field YSyw
             // directly.
             options.YSyw(switchDuration);
             return this;
         }
 
         public CameraLauncherBuilder setRequestCode ( int requestCode){
             options.HuG6 = requestCode;
             return this;
         }
 
         public CameraLauncherBuilder setAutoFocus ( boolean autoFocus){
             options.OLJ0 = autoFocus;
             return this;
         }
 
         public CameraLauncherBuilder setUseFrontCamera ( boolean useFrontCamera){
             options.fGW6 = useFrontCamera;
             return this;
         }

    public CameraLauncherBuilder setVideoDuration(int videoDuration) {
        options.YSyw = videoDuration;
        return this;
    }

    public CameraLauncherBuilder setCameraType(int cameraType) {
        options.M6CX = cameraType;
        return this;
    }
}
