/*
 * Robolectric tests that drive the face-swap flow end to end against a local BackendServer,
 * started once per class. In the full path, a template detail screen opens the face sheet and a
 * saved recent face is picked. The face is uploaded with storage credentials, the make request is
 * checked, and the wait screen polls until it opens the result screen. Other tests build a
 * finished work straight through GalbeRioApi and then exercise the result screen's delete and
 * save-to-album, the VIP payment gate, an upload failure and cancelling from the wait screen.
 * Because the looper is paused, every step that posts work is followed by a main-looper idle or a
 * waitUntil poll.
 */
package com.ks.galberio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.syridor.common.DateUtil;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;
import com.ks.base.cloud.CloudUploadManager;
import com.ks.base.http.HttpManager;
import com.ks.galberio.entity.DakaCamTemplateEntity;
import com.ks.galberio.entity.DakaCamWorkEntity;
import com.ks.galberio.entity.SubmitGalbeRioTaskResult;
import com.ks.galberio.ui.DakaCamSwapWaitActivity;
import com.ks.galberio.ui.DakaCamTemplateConfirmActivity;
import com.ks.galberio.view.CameraPreView;
import com.ks.login.LoginManager;
import com.ks.pay.PayApi;
import com.ks.galberio.ui.DakaCamTemplateDetailActivity;
import com.ks.galberio.ui.DakaCamTemplateResultActivity;
import com.ks.galberio.ui.FaceSelectFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.lang.reflect.Field;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.List;

import app.cache.CacheUtil;
import backend.BackendServer;
import backend.PayRoutes;
import media.CameraHelper;

/**
 * Jobs 3 to 5: picking a face for a template, the making, and the finished work.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoFaceSwapTest {
    /**
     * Shared by every test in the class, so its recorded requests pile up across tests; tests that
     * count requests either take the last one or note the count before acting and compare after.
     */
    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void routes() throws Exception {
        GalberioTestSupport.consented();
        // Cleared before each test as well as after, so the first test here does not reuse
        // credentials left in the process by an earlier test class.
        forgetUploadCredentials();
    }

    @After
    public void removeRoutes() throws Exception {
        forgetUploadCredentials();
        // Some tests log in; clearing here makes every test start logged out, which the
        // VIP-without-membership test relies on.
        LoginManager.getInstance().clear();
    }

    /** The upload credentials CloudUploadManager keeps for the process, fetched anew by each test. */
    private static void forgetUploadCredentials() throws Exception {
        // Class.getDeclaredField throws NoSuchFieldException if CloudUploadManager has no field
        // named instance, which fails setup of every test rather than silently keeping old
        // credentials.
        Field instance = CloudUploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null receiver targets the static field, so the process-wide singleton is dropped and
        // the next upload has to fetch credentials from the backend again.
        instance.set(null, null);
    }

    @Test
    public void recentFaceIsUploadedMadeAndOpensTheWork() throws Exception {
        // Written into files/recent before the detail screen opens, so the face sheet has a face
        // to list.
        File face = recentFace();
        DakaCamTemplateDetailActivity detail = detailOf(101);
        // Read before the pick because the finished work's videoServerUrl is expected to equal
        // this template preview, which is how the stub backend answers.
        String templateVideo = GalbeRioSession.getInstance().getTemplate().previewMp4;
        pickFirstFace(faceSheet(detail));

        Intent making = waitForStart(detail);
        assertEquals(DakaCamSwapWaitActivity.class.getName(), making.getComponent().getClassName());
        List<BackendServer.Request> makes = backend.requests("/a/videoFace/make");
        // The backend is shared across tests, so the last make request is the one this pick sent.
        BackendServer.Request make = makes.get(makes.size() - 1);
        assertEquals("101", make.param("templateId"));
        // The md5 must match the bytes recentFace wrote, which ties the make request to this exact
        // file.
        assertEquals(Md5Util.md5File(face), make.param("imageMd5"));
        assertTrue(make.param("imageUrl").startsWith("http"));

        DakaCamSwapWaitActivity wait = Robolectric.buildActivity(DakaCamSwapWaitActivity.class, making).setup().get();
        Intent result = waitForStart(wait);
        assertEquals(DakaCamTemplateResultActivity.class.getName(), result.getComponent().getClassName());
        // Two or more result requests show that the wait screen kept polling until the order was
        // done instead of stopping at the first answer.
        assertTrue(backend.requests("/a/videoFace/result").size() >= 2);
        // The work travels to the result screen as JSON in the param_work extra and is decoded
        // with Gson here.
        assertEquals(templateVideo, new Gson().fromJson(result.getStringExtra("param_work"), DakaCamWorkEntity.class).videoServerUrl);
    }

    @Test
    public void shootOpensTheCameraAndTheShutterTakesOneFrameToConfirm() {
        // Granted before the sheet opens, so the shoot button can go straight to the camera
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DakaCamTemplateDetailActivity detail = detailOf(103);
        faceSheet(detail).getDialog().findViewById(R.id.face_select_shoot).performClick();
        Intent shoot = waitForStart(detail);
        assertEquals(DakaCamTemplateConfirmActivity.class.getName(), shoot.getComponent().getClassName());

        DakaCamTemplateConfirmActivity confirm = Robolectric.buildActivity(DakaCamTemplateConfirmActivity.class, shoot).setup().get();
        CameraPreView preview = confirm.findViewById(R.id.take_camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates a surface on its own, so each registered callback is handed
        // surfaceCreated by hand; that call is what opens the camera and starts the preview
        // checked below.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraHelper.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());
        // The shutter ignores a tap within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        confirm.findViewById(R.id.take_camera_btn).performClick();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // A preview frame holds width*height*3/2 bytes (YUV 4:2:0); a 320x240 preview, for
        // example, takes 76800*3/2 = 115200 bytes. Only the length matters here, and the frame is
        // all zeros.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        // The frame's handling is posted to the main looper, so it has to be drained before the
        // views and the preview state are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.has_camera_use).getVisibility());
        assertFalse(shadowOf(camera).isPreviewing());
        // Robolectric's YuvImage makes no JPEG of the frame, so the upload is left to the album
        // and recent-face paths.
    }

    @Test
    public void workDeletedFromItsScreenLeavesTheUsersWorks() {
        GalbeRioApi api = HttpManager.getInstance().createApi(GalbeRioApi.class);
        DakaCamWorkEntity work = madeWork(backend.baseUrl() + "oss/face.jpg");
        // ShadowMediaPlayer needs media info registered for the exact URL before the screen's
        // player can prepare it; here that is 2000 ms of video with a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(work.videoServerUrl), new ShadowMediaPlayer.MediaInfo(2000, 10));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Starting from a plain host only records the intent; the result screen is then built from
        // that intent so its own lifecycle runs.
        DakaCamTemplateResultActivity.startActivity(host, work, false);
        DakaCamTemplateResultActivity screen = Robolectric.buildActivity(DakaCamTemplateResultActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // The work's video plays in a loop and keeps the screen on while it plays.
        ViewGroup video = screen.findViewById(R.id.single_videoLayout);
        // Polls until the video view has been added to the layout and has turned keep-screen-on.
        waitUntil(() -> video.getChildCount() > 0 && video.getChildAt(0).getKeepScreenOn());
        screen.findViewById(R.id.work_right_img).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm button comes from the base module's dialog layout, so its id is taken from
        // com.ks.base.R.
        confirm.findViewById(com.ks.base.R.id.tv_confirm).performClick();
        waitUntil(screen::isFinishing);
        // Only this test deletes a work in the class, so the first delete request the backend
        // recorded belongs to it.
        assertEquals(work.workId, backend.requests("/a/video/del").get(0).param("videoId"));
        // The backend itself is asked for the first page of works, so the check does not depend on
        // any screen's cached list.
        for (DakaCamWorkEntity left : api.getUserWorks(1).blockingFirst().getData().list) {
            assertNotEquals(work.workId, left.workId);
        }
    }

    @Test
    public void loggedInUserSavesTheWorkToTheAlbum() throws Exception {
        // Logged in, because this test saves the work as a logged-in user; the After step logs out
        // again.
        GalberioTestSupport.logIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DakaCamWorkEntity work = madeWork(backend.baseUrl() + "oss/face.jpg");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DakaCamTemplateResultActivity.startActivity(host, work, false);
        DakaCamTemplateResultActivity screen = Robolectric.buildActivity(DakaCamTemplateResultActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        screen.findViewById(R.id.detail_save_to_album).performClick();
        String saved = screen.getString(R.string.dakacam_sync_to_gallery_success);
        waitUntil(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        // The saved copy is looked for under the app's external files directory in DCIM/Camera,
        // and exactly one file is expected there.
        File[] album = new File(screen.getExternalFilesDir(""), "DCIM/Camera").listFiles();
        assertEquals(1, album.length);
        // The stub backend serves shared.mp4 for the work's video URL, so the saved file must be
        // byte-for-byte that file.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/data/videoedit/shared.mp4")), Files.readAllBytes(album[0].toPath()));
    }

    @Test
    public void vipTemplateWithoutMembershipAsksForPaymentInsteadOfMaking() throws Exception {
        // Only the file's presence matters here; it gives the sheet a face to pick.
        recentFace();
        FaceSelectFragment sheet = faceSheet(detailOf(104));
        // Counted before the pick so the wait below can detect a new make request on the shared
        // backend.
        int makes = backend.requests("/a/videoFace/make").size();
        pickFirstFace(sheet);
        // Both signs must appear: a make request was sent, and the cache holds a per-day flag
        // whose key is needPay_ followed by today's date string.
        waitUntil(() -> backend.requests("/a/videoFace/make").size() > makes
                && CacheUtil.getBooleanFromDefault("needPay_" + DateUtil.getTodayString(), false));
        FragmentActivity detail = sheet.getActivity();
        // Either cashier fragment counts, so the test passes whichever one the app shows.
        waitUntil(() -> GalberioTestSupport.showsFragment(detail, "CashierDialogFragment")
                || GalberioTestSupport.showsFragment(detail, "LegacyCashierDialogFragment"));
        // No activity was started, so the flow stopped at the payment dialog and never reached the
        // wait screen.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void vipTemplateIsMadeForAUserWithAPaidOrder() throws Exception {
        GalberioTestSupport.logIn();
        // An order is created through PayApi and marked paid on the stub backend, so the same VIP
        // template 104 that asks for payment in the test above now leads straight to the wait
        // screen.
        PayRoutes.markPaid(HttpManager.getInstance().createApi(PayApi.class).createOrder(2, "", 11).blockingFirst().getData().orderNo);
        recentFace();
        DakaCamTemplateDetailActivity detail = detailOf(104);
        pickFirstFace(faceSheet(detail));
        assertEquals(DakaCamSwapWaitActivity.class.getName(), waitForStart(detail).getComponent().getClassName());
    }

    @Test
    public void failedUploadShowsItsReasonAndSubmitsNothing() throws Exception {
        recentFace();
        // Both credential routes are made to fail with 503 and the message storage busy, so the
        // upload fails on whichever of the two it calls.
        backend.failNext("/a/base2/sts", 503, "storage busy", 5);
        backend.failNext("/a/base2/ossSts", 503, "storage busy", 5);
        FaceSelectFragment sheet = faceSheet(detailOf(101));
        int makes = backend.requests("/a/videoFace/make").size();
        pickFirstFace(sheet);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("storage busy"));
        // An unchanged make count shows that a failed upload never goes on to submit.
        assertEquals(makes, backend.requests("/a/videoFace/make").size());
        // Clears the failures that were not used up, so uploads in later tests on this backend
        // succeed.
        backend.clearFailures();
    }

    @Test
    public void leavingTheMakingCancelsTheOrder() {
        GalbeRioApi api = HttpManager.getInstance().createApi(GalbeRioApi.class);
        // The order is placed straight through the API, so only the wait screen is exercised.
        SubmitGalbeRioTaskResult order = api.submitGalbeRioTask("md5", backend.baseUrl() + "oss/face.jpg", 105).blockingFirst().getData();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DakaCamSwapWaitActivity.startActivity(host, order, new DakaCamTemplateEntity());
        DakaCamSwapWaitActivity wait = Robolectric.buildActivity(DakaCamSwapWaitActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Back does not leave at once; it shows a dialog, and its tv_cancel button is what leaves
        // the making.
        wait.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_cancel).performClick();
        waitUntil(wait::isFinishing);
        // The cancel request must carry the same order number the submit returned.
        assertEquals(order.orderNo, backend.requests("/a/videoFace/cancel").get(0).param("orderNo"));
        // Afterwards the backend reports the cancelled order with state 2.
        assertEquals(2, api.queryTaskResult(order.orderNo).blockingFirst().getData().state);
    }

    /** A work made through the backend's API from the face at imageUrl. */
    private static DakaCamWorkEntity madeWork(String imageUrl) {
        GalbeRioApi api = HttpManager.getInstance().createApi(GalbeRioApi.class);
        SubmitGalbeRioTaskResult order = api.submitGalbeRioTask("md5", imageUrl, 102).blockingFirst().getData();
        SubmitGalbeRioTaskResult done = order;
        while (!done.isSuccess()) {
            done = api.queryTaskResult(order.orderNo).blockingFirst().getData();
        }
        DakaCamWorkEntity work = new DakaCamWorkEntity();
        work.workId = done.videoId;
        work.videoServerUrl = done.videoUrl;
        return work;
    }

    private static FaceSelectFragment faceSheet(DakaCamTemplateDetailActivity detail) {
        // showDialog commits the sheet, which is only added once the paused main looper is idled;
        // only after that can findFragmentByTag find it.
        FaceSelectFragment.showDialog(detail);
        shadowOf(Looper.getMainLooper()).idle();
        return (FaceSelectFragment) detail.getSupportFragmentManager().findFragmentByTag("FaceSelectFragment");
    }

    private static void pickFirstFace(FaceSelectFragment sheet) {
        RecyclerView faces = sheet.getDialog().findViewById(R.id.face_select_recyclerView);
        // Rows are laid out only after the sheet's list has loaded, so this polls for the first
        // holder before clicking it.
        waitUntil(() -> faces.findViewHolderForAdapterPosition(0) != null);
        faces.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    private static DakaCamTemplateDetailActivity detailOf(int templateId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DakaCamTemplateDetailActivity.class)
                .putExtra("channel_id", 1).putExtra("template_id", templateId);
        DakaCamTemplateDetailActivity detail = Robolectric.buildActivity(DakaCamTemplateDetailActivity.class, intent).setup().get();
        RecyclerView pager = detail.findViewById(R.id.detail_template_recyclerview);
        // Waits until the detail pager has loaded templates, then stores the entity whose id
        // matches in GalbeRioSession. If nothing matches, the session keeps its old template; if
        // several match, the last one wins.
        waitUntil(() -> pager.getAdapter().getItemCount() > 0);
        for (Object item : ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) pager.getAdapter()).getData()) {
            if (((DakaCamTemplateEntity) item).id == templateId) {
                GalbeRioSession.getInstance().setTemplate((DakaCamTemplateEntity) item);
            }
        }
        return detail;
    }

    /** A face photo in files/recent, where the sheet lists the faces used before. */
    static File recentFace() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File face = new File(StorageUtil.getOrCreateFilesDir(context, "recent"), "camera_face.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC9966);
        try (FileOutputStream out = new FileOutputStream(face)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return face;
    }

    static Intent waitForStart(android.app.Activity activity) {
        // A one-element array lets the lambda store its result. getNextStartedActivity removes the
        // intent it returns, so the intent must be kept from the same call that found it.
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
