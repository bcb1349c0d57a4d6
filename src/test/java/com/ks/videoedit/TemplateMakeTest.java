/*
 * Robolectric tests for making a custom video from a template, each against a fresh BackendServer
 * and each ending with the custom-face state released. template saves a template on the backend
 * and fills in its id and URL, and photo writes a small solid-colour JPEG. The confirm screen
 * takes a face from an album path or from a camera preview frame and has it checked by the
 * backend. It then asks the backend to make the video and starts polling its result. The face
 * sheet offers recently used faces for the same flow, and routed refusals show how each failure
 * reaches the user.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ks.base.service.CustomServiceHelper;
import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.ui.DakaCamCustomConfirmActivity;
import com.ks.videoedit.ui.DakaCamTemplateResultActivity;
import com.ks.videoedit.ui.FaceSelectFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;
import media.util.CameraUtils;

/** Making a video from a template: the gate on "make", then a face from the album or the recent faces. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TemplateMakeTest {
    /**
     * Paths of the make, face-check and result endpoints, read back from the request log to see
     * how far the flow got.
     */
    private static final String MAKE = "/a/custom/video/make";
    private static final String CHECK_FACE = "/a/videoFace/checkImageSafe";
    private static final String RESULT = "/a/custom/video/result";
    private BackendServer backend;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @After
    public void stopBackend() {
        CustomServiceHelper.releaseCustomFace();
        backend.stop();
    }

    private CustomTaskEntity template() {
        CustomTaskEntity template = new CustomTaskEntity();
        // Saving on the backend first gives a real template id for the make request.
        template.userTemplateId = Backend.saveTemplate(backend);
        template.templateUrl = backend.baseUrl() + "oss/t.mp4";
        return template;
    }

    private File photo(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // A 90 by 120 bitmap filled with one colour is written as a JPEG at quality 90. The
        // directory is created first because FileOutputStream does not create parent directories.
        Bitmap bitmap = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFC08060);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void makeOnTheTemplateIsBehindTheVipGate() {
        Intent intent = new Intent(app, DakaCamTemplateResultActivity.class).putExtra("param_template", template());
        DakaCamTemplateResultActivity activity = Robolectric.buildActivity(DakaCamTemplateResultActivity.class, intent).setup().get();
        // The make button is tapped without any VIP standing set up.
        activity.findViewById(R.id.template_buttonLayout).performClick();
        // The condition already holds. The asserts that follow find no face sheet added and no
        // make request sent.
        waitUntil(() -> true);

        assertNull(activity.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment"));
        assertTrue(backend.requests(MAKE).isEmpty());
    }

    @Test
    public void albumPhotoIsCheckedThenTheCustomVideoIsMadeAndPolled() throws Exception {
        CustomTaskEntity template = template();
        File picked = photo(app.getExternalFilesDir("Pictures"), "me.jpg");
        Intent intent = new Intent(app, DakaCamCustomConfirmActivity.class)
                .putExtra("param_template", template).putExtra("albumPath", picked.getPath());
        DakaCamCustomConfirmActivity confirm = Robolectric.buildActivity(DakaCamCustomConfirmActivity.class, intent).setup().get();
        // Using the album photo uploads it, has it checked and then makes the video.
        confirm.findViewById(R.id.has_camera_use).performClick();

        // The screen finishes once the make request succeeds.
        waitUntil(confirm::isFinishing);
        BackendServer.Request make = backend.requests(MAKE).get(0);
        assertEquals(String.valueOf(template.userTemplateId), make.param("userTemplateId"));
        // The face URL sent to make is the same URL the face check received, so the check runs on
        // the uploaded face before the make.
        assertEquals(backend.requests(CHECK_FACE).get(0).param("imageUrl"), make.param("userFaceUrl"));
        assertTrue(make.param("userFaceUrl").startsWith(backend.baseUrl() + "oss/"));
        assertEquals(app.getString(R.string.custom_commit_success), ShadowToast.getTextOfLatestToast());
        // The face is also kept under files/recent, named by the MD5 sent with the make request.
        File recent = new File(app.getFilesDir(), "recent/camera_" + make.param("userFaceMd5") + ".jpg");
        assertTrue(recent.getPath(), recent.exists());
        // A result request shows that polling started after the make.
        waitUntil(() -> !backend.requests(RESULT).isEmpty());
    }

    @Test
    public void shootingTakesOnePreviewFrameAndShowsIt() {
        // One front-facing camera at id 0 is the only camera the screen can open.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Intent intent = new Intent(app, DakaCamCustomConfirmActivity.class).putExtra("param_template", template());
        DakaCamCustomConfirmActivity confirm = Robolectric.buildActivity(DakaCamCustomConfirmActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) confirm.findViewById(R.id.take_camera_view)).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so the holder's callbacks are called by hand; this
        // lets the screen open the camera and start the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraUtils.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        confirm.findViewById(R.id.take_camera_btn).performClick();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The buffer holds 1.5 bytes per pixel, as a YUV 4:2:0 frame does; a 640 by 480 preview
        // would need 640 * 480 * 3 / 2 = 460,800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // One frame is enough: the captured-photo layout appears, the shooting controls hide and
        // the preview stops.
        waitUntil(() -> confirm.findViewById(R.id.has_camera_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, confirm.findViewById(R.id.take_camera_operate).getVisibility());
        assertTrue(!shadowOf(camera).isPreviewing());
    }

    @Test
    public void aRefusedPhotoShowsTheReasonAndMakesNothing() throws Exception {
        // The face check answers state 630 with a reason, so the make request is never sent.
        backend.route(CHECK_FACE, request -> {
            JsonObject refused = new JsonObject();
            refused.addProperty("state", 630);
            refused.addProperty("msg", "no face found");
            return refused;
        });
        File picked = photo(app.getExternalFilesDir("Pictures"), "cat.jpg");
        Intent intent = new Intent(app, DakaCamCustomConfirmActivity.class)
                .putExtra("param_template", template()).putExtra("albumPath", picked.getPath());
        DakaCamCustomConfirmActivity confirm = Robolectric.buildActivity(DakaCamCustomConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.has_camera_use).performClick();

        View fail = confirm.findViewById(R.id.face_fail_layout);
        // The fail layout shows the server's reason text.
        waitUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("no face found", ((TextView) confirm.findViewById(R.id.face_fail_txt)).getText().toString());
        assertTrue(backend.requests(MAKE).isEmpty());
    }

    @Test
    public void aServerAskingForRealNameOpensTheCertDialog() throws Exception {
        // Make answers state 636, and the confirm screen stays open while a dialog shows the
        // server message.
        backend.route(MAKE, request -> {
            JsonObject cert = new JsonObject();
            cert.addProperty("state", 636);
            cert.addProperty("msg", "verify your real name first");
            return cert;
        });
        File picked = photo(app.getExternalFilesDir("Pictures"), "me2.jpg");
        Intent intent = new Intent(app, DakaCamCustomConfirmActivity.class)
                .putExtra("param_template", template()).putExtra("albumPath", picked.getPath());
        DakaCamCustomConfirmActivity confirm = Robolectric.buildActivity(DakaCamCustomConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.has_camera_use).performClick();

        // Every shown dialog is searched for one whose content matches, not only the latest.
        waitUntil(() -> !backend.requests(MAKE).isEmpty() && ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> {
            TextView content = dialog.findViewById(com.ks.base.R.id.tv_content);
            return content != null && "verify your real name first".contentEquals(content.getText());
        }));
        assertTrue(!confirm.isFinishing());
    }

    @Test
    public void aRecentFaceMakesTheVideoAndClosesTheHost() throws Exception {
        File recentDir = new File(app.getFilesDir(), "recent");
        // listFiles returns null when the directory does not exist, so an empty array is used
        // instead. Old files are deleted so the new face is the only entry.
        for (File old : recentDir.listFiles() == null ? new File[0] : recentDir.listFiles()) {
            old.delete();
        }
        // The camera_ prefix matches the name the confirm screen gives recent faces.
        photo(recentDir, "camera_face.jpg");
        // The template is set on CustomTaskPoller before the face sheet is shown on a bare host.
        CustomTaskPoller.getInstance().setTask(template());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FaceSelectFragment.showIn(host);
        waitUntil(() -> host.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment") != null);
        FaceSelectFragment sheet = (FaceSelectFragment) host.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment");
        RecyclerView faces = sheet.getView().findViewById(R.id.face_select_recyclerView);
        faces.measure(0, 0);
        // A height of 300 is enough to bind the first face row.
        faces.layout(0, 0, 1080, 300);
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();

        // Picking the face makes exactly one video, shows the success toast and finishes the host.
        waitUntil(host::isFinishing);
        assertEquals(1, backend.requests(MAKE).size());
        assertEquals(app.getString(R.string.custom_commit_success), ShadowToast.getTextOfLatestToast());
    }
}
