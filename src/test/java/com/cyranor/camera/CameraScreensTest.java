/*
 * Drives the camera screen on Robolectric's shadowed camera. A launcher built from an activity or
 * a fragment starts CameraActivity; the test builds that activity from the recorded intent, feeds
 * the surface callbacks by hand and presses the shutter. It also checks that only the home-key
 * close-dialogs broadcast releases the camera. Finally it checks that the settings screen flips
 * CameraConfig's overlay flags and opens the watermark screen. CameraConfig is one shared
 * instance, so setup clears its capture listener before each test.
 */
package com.cyranor.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.Fragment;

import com.cyranor.camera.activity.CameraActivity;
import com.cyranor.camera.activity.CameraSettingActivity;
import com.cyranor.camera.activity.WatermarkActivity;
import com.cyranor.camera.camera.CameraConfig;
import com.melvitor.androidcustomcamera.MabcnActivity;
import com.melvitor.androidcustomcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;

import app.camera.CameraHolder;
import app.camera2.ContextHolder;

/**
 * The camera screen started through ContextHolder's launcher, on Robolectric's shadowed camera,
 * and the camera settings screen.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CameraScreensTest {

    @Before
    public void addCameras() {
        // Clears cameras left by other tests, then adds a back camera at id 0 and a front camera
        // at id 1; the tests check the opened id against these.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        // Resets the shared capture listener, so one left by an earlier test cannot receive this
        // test's photo.
        CameraConfig.getInstance().captureListener = null;
    }

    private static ActivityController<CameraActivity> startCamera(Intent intent) {
        // Fails early if the launcher started anything other than the camera screen.
        assertEquals(CameraActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        // In paused looper mode, posted work waits until the main looper is idled here.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void launcherOpensCameraAndShutterReportsThePhoto() {
        MabcnActivity host = Robolectric.buildActivity(MabcnActivity.class).setup().get();
        // Slot 0 receives the result path and slot 1 the capture listener's path and type; the
        // array lets the lambdas write them.
        String[] captured = new String[2];
        ContextHolder.fromActivity(host)
                .createLauncher(path -> captured[0] = path)
                .setUseFrontCamera(true)
                .setCaptureListener((path, type) -> captured[1] = path + ":" + type)
                .launch();
        CameraActivity camera = startCamera(shadowOf(host).getNextStartedActivity()).get();
        // The front camera was requested, so id 1 from setup must be the one opened.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        SurfaceView preview = camera.findViewById(R.id.camera_preview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The fake holder never creates the surface on its own, so each registered callback is
        // told directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera device = CameraHolder.getCamera();
        assertTrue(shadowOf(device).isPreviewing());

        camera.findViewById(R.id.btn_take_picture).performClick();
        assertTrue(new File(captured[0]).isFile());
        // The capture listener must report the same file with type 0.
        assertEquals(captured[0] + ":0", captured[1]);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void backCameraByDefaultAndHomeKeyReleasesIt() {
        CameraActivity host = Robolectric.buildActivity(CameraActivity.class).setup().get();
        Fragment fragment = host.getSupportFragmentManager().findFragmentByTag("fragment_camera");
        // from a fragment, the fragment starts the screen
        ContextHolder.fromFragment(fragment).createLauncher(path -> { }).setUseFrontCamera(false).launch();
        ActivityController<CameraActivity> controller = startCamera(shadowOf(host).getNextStartedActivity());
        // With setUseFrontCamera(false) the back camera, id 0, is opened.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        Camera device = CameraHolder.getCamera();

        // A close-dialogs broadcast with reason recentapps must leave the camera open.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(device).isReleased());
        // Only the homekey reason releases it.
        controller.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(device).isReleased());

        // without a camera the shutter does nothing and back leaves the screen
        controller.get().findViewById(R.id.btn_take_picture).performClick();
        assertFalse(controller.get().isFinishing());
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void settingsToggleOverlaysAndOpenWatermarkDemo() {
        CameraConfig config = CameraConfig.getInstance();
        // Records the flags first, because the shared instance may already have been changed by
        // other tests.
        boolean facePoints = config.showFacePoints;
        boolean fps = config.showFps;
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class).setup().get();

        settings.findViewById(R.id.layout_show_face_points).performClick();
        assertEquals(!facePoints, config.showFacePoints);
        // Each row flips only its own flag, so fps is unchanged after the face-points click.
        assertEquals(fps, config.showFps);
        settings.findViewById(R.id.layout_show_fps).performClick();
        assertEquals(!fps, config.showFps);

        settings.findViewById(R.id.layout_select_watermark).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(WatermarkActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WatermarkActivity.class, next).setup();
        // Setting up the watermark screen must not start any further activity from settings.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }
}
