/*
 * Runs the cartoon screens under Robolectric against a local BackendServer started once per class.
 * The paused looper and native graphics mean bitmaps are really drawn and compressed. Tests host
 * fragments in a bare AppCompatActivity and follow each recorded start intent by building the next
 * activity from it. Network results are awaited with waitUntil. Per-test failures and replacement
 * handlers on the list and make endpoints are undone: queued failures are cleared after each test,
 * and replaced handlers are put back in finally blocks, so no state leaks through the shared
 * server.
 */
package com.dorbeno.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonObject;
import com.dorbeno.cartoon.entity.CartoonEntity;
import com.dorbeno.cartoon.entity.CartoonResult;
import com.dorbeno.cartoon.ui.CartoonConfirmActivity;
import com.dorbeno.cartoon.ui.CartoonListFragment;
import com.dorbeno.cartoon.ui.CartoonSelectActivity;
import com.dorbeno.cartoon.ui.CartoonWaitActivity;
import com.dorbeno.cartoon.ui2.CartoonPagerFragment;
import com.ks.base.service.CartoonRouter;
import com.ks.base.service.ICartoonService;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.Objects;

import app.camera.CameraHolder;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The cartoon tab as the app reaches it: the cartoon service's style grid and pager, the photo
 * picker, the confirm screen that uploads a photo and asks the backend stand-in to make it.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CartoonFlowTest {

    /**
     * Endpoint paths used to fail, replace or inspect requests on the server.
     */
    static final String LIST = "/a/cartoon/list";
    static final String MAKE = "/a/cartoon/make";
    /**
     * One server shared by every test, started before the first and stopped after the last.
     */
    static BackendServer backend;


    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @After
    public void resetBackend() {
        // Clears queued failures after every test, so none carries into the next one.
        backend.clearFailures();
    }

    @Test
    public void cartoonServiceGivesTheStyleGridFromTheBackend() {
        // Asks the router for the cartoon tab and checks that it is the list fragment.
        Fragment fragment = CartoonRouter.getCartoonFragment();
        assertTrue(fragment instanceof CartoonListFragment);
        AppCompatActivity host = host(fragment);

        RecyclerView grid = host.findViewById(R.id.comics_recyclerview);
        // Waits until the adapter holds the three styles the backend returns.
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        // Without an explicit measure and layout the RecyclerView binds no holders, and
        // findViewHolderForAdapterPosition would return null.
        layout(grid);
        View first = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("漫画风", ((TextView) first.findViewById(R.id.comics_item_title)).getText().toString());
        // The first style shows the free badge and the second hides it, so both branches of the
        // binding are covered.
        assertEquals(View.VISIBLE, first.findViewById(R.id.comics_template_free).getVisibility());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.comics_template_free).getVisibility());
    }

    @Test
    public void failedListShowsRetryWhichLoadsAgain() {
        // Only the next list request fails with 500, so the retry that follows gets the real list.
        backend.failNext(LIST, 500, "list unavailable");
        AppCompatActivity host = host(new CartoonListFragment());
        View error = host.findViewById(R.id.empty_error_layout);
        waitUntil(() -> error.getVisibility() == View.VISIBLE);

        host.findViewById(R.id.empty_error_retry).performClick();
        RecyclerView grid = host.findViewById(R.id.comics_recyclerview);
        waitUntil(() -> grid.getAdapter().getItemCount() == 3);
        // The error layout must hide once the data arrives.
        assertEquals(View.GONE, error.getVisibility());
    }

    @Test
    public void stylePagerMakeButtonStopsAtTheLoginGate() {
        // Looks the service up by its route path, as another module would, instead of constructing
        // it.
        ICartoonService service = (ICartoonService) ARouter.getInstance().build("/cartoon/service").navigation();
        Fragment fragment = service.createCartoon();
        assertTrue(fragment instanceof CartoonPagerFragment);
        AppCompatActivity host = host(fragment);

        ViewPager2 pager = host.findViewById(R.id.cartoon_viewpager);
        // The adapter may not exist until data arrives, hence the null check inside the wait.
        waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        host.findViewById(R.id.cartoon_make_btn).performClick();
        // Runs the click's posted work before checking that nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No one is logged in: the picker does not open.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void pickerOffersTheCameraTileWhichOpensTheCameraConfirm() {
        // Grants the camera permission on top of the storage permission that openPicker grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        CartoonSelectActivity select = openPicker(style("comic", false));

        RecyclerView album = select.findViewById(R.id.cartoon_album_recycler);
        waitUntil(() -> album.getAdapter().getItemCount() >= 1);
        layout(album);
        View tile = album.findViewHolderForAdapterPosition(0).itemView;
        // Position 0 must be the camera tile.
        assertEquals(View.VISIBLE, tile.findViewById(R.id.photo_camera).getVisibility());
        tile.performClick();

        Intent confirm = nextStarted(select);
        assertEquals(CartoonConfirmActivity.class.getName(), confirm.getComponent().getClassName());
        // The camera tile sends no album path, and the chosen style travels as a Serializable
        // entity.
        assertEquals("", confirm.getStringExtra("albumPath"));
        assertEquals("comic", ((CartoonEntity) confirm.getSerializableExtra("entity")).cartoonType);
    }

    @Test
    public void albumPhotoIsUploadedMadeAndOpensTheWaitScreen() throws Exception {
        File photo = photo("album.png");
        CartoonConfirmActivity confirm = confirm(style("comic", false), photo.getPath());
        // Pressing use on an album photo uploads it and then sends the make request.
        confirm.findViewById(R.id.has_camera_use).performClick();

        Intent wait = nextStarted(confirm);
        assertEquals(CartoonWaitActivity.class.getName(), wait.getComponent().getClassName());
        CartoonResult result = (CartoonResult) wait.getSerializableExtra("result");
        assertTrue(result.isSuccess());
        assertFalse(result.isVip);
        // Reads the latest make request, since earlier tests may have sent others to the same
        // server.
        BackendServer.Request make = backend.requests(MAKE).get(backend.requests(MAKE).size() - 1);
        // The request must carry the file's MD5, the style type and the same URL the result
        // reports as its origin.
        assertEquals(Md5Util.md5File(photo), make.param("imageMd5"));
        assertEquals("comic", make.param("cartoonType"));
        assertEquals(result.originUrl, make.param("imageUrl"));
        assertTrue(confirm.isFinishing());
        // The photo joins the recent faces.
        File[] faces = new File(StorageUtil.getOrCreateFilesDir(RuntimeEnvironment.getApplication(), "videoFace")).listFiles();
        assertTrue(faces != null && java.util.Arrays.stream(faces)
                .anyMatch(f -> Objects.equals(Md5Util.md5File(f), Md5Util.md5File(photo))));
    }

    @Test
    public void cameraModeGuidesOnceAndRetakeReturnsToTheCamera() {
        // Without an album path the confirm screen opens in camera mode and shows the tip dialog.
        CartoonConfirmActivity confirm = confirm(style("comic", false), "");
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.camera_tip_know).performClick();

        SurfaceView preview = confirm.findViewById(R.id.take_camera_view);
        SurfaceHolder holder = preview.getHolder();
        // Copies the callback list before iterating, since a callback may add or remove callbacks
        // while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraHolder.getCamera();
        assertNotNull(camera);
        confirm.findViewById(R.id.take_camera_btn).performClick();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Feeds one frame at the preview size; width × height × 3 / 2 is the NV21 frame length, so
        // 640×480 gives 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The shot is shown for use or retake.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.has_camera_layout).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.take_camera_operate).getVisibility());
        TextView again = confirm.findViewById(R.id.has_camera_again_take);
        assertEquals(confirm.getString(R.string.cartoon_remake_photo), again.getText().toString());

        again.performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.take_camera_operate).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.has_camera_layout).getVisibility());
        // Retaking must not show the tip dialog again: the latest dialog is still the first one.
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownStyleShowsTheServerMessage() throws Exception {
        // The server rejects the unknown style oil, and its message must appear verbatim in the
        // failure text.
        CartoonConfirmActivity confirm = confirm(style("oil", false), photo("oil.png").getPath());
        confirm.findViewById(R.id.has_camera_use).performClick();

        View fail = confirm.findViewById(R.id.face_fail_layout);
        waitUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals("unknown cartoon style oil",
                ((TextView) confirm.findViewById(R.id.face_fail_txt)).getText().toString());
        // No wait screen is started on failure.
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void makeThatNeedsVipOpensPayment() throws Exception {
        // Keeps the normal handler, so the finally block can restore it for later tests.
        BackendServer.Handler make = backend.handler(MAKE);
        backend.route(MAKE, request -> {
            JsonObject needPay = new JsonObject();
            // The reply carries only the NEED_PAY state and no other fields.
            needPay.addProperty("state", CartoonResult.NEED_PAY);
            return needPay;
        });
        try {
            CartoonConfirmActivity confirm = confirm(style("poster", true), photo("vip.png").getPath());
            confirm.findViewById(R.id.has_camera_use).performClick();
            // Payment appears as a fragment from the pay package inside the confirm screen, not as
            // a new activity.
            waitUntil(() -> confirm.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f.getClass().getName().startsWith("com.ks.pay.")));
            assertNull(shadowOf(confirm).getNextStartedActivity());
        } finally {
            backend.route(MAKE, make);
        }
    }

    @Test
    public void failedMakeRequestShowsTheMakingFailure() throws Exception {
        // A 500 on make shows the generic making-failure string, not the server's message, unlike
        // the unknown-style case.
        backend.failNext(MAKE, 500, "renderer busy");
        CartoonConfirmActivity confirm = confirm(style("comic", false), photo("busy.png").getPath());
        confirm.findViewById(R.id.has_camera_use).performClick();

        View fail = confirm.findViewById(R.id.face_fail_layout);
        waitUntil(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(confirm.getString(R.string.cartoon_request_making_fail),
                ((TextView) confirm.findViewById(R.id.face_fail_txt)).getText().toString());
    }

    @Test
    public void retryAfterAFailedMakeStillTimesOut() throws Exception {
        TestScheduler clock = new TestScheduler();
        // Routes RxJava's computation scheduler to a test clock, so time-based operators advance
        // only when the test moves the clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        BackendServer.Handler make = backend.handler(MAKE);
        // Holds the retried make request open on the server, so the client's timeout ends the wait
        // rather than a reply.
        CountDownLatch hold = new CountDownLatch(1);
        try {
            backend.failNext(MAKE, 500, "renderer busy");
            CartoonConfirmActivity confirm = confirm(style("comic", false), photo("again.png").getPath());
            confirm.findViewById(R.id.has_camera_use).performClick();
            waitUntil(() -> confirm.findViewById(R.id.face_fail_layout).getVisibility() == View.VISIBLE);

            // The replacement waits on the latch for at most 20 real seconds, then answers as the
            // original handler would.
            backend.route(MAKE, request -> {
                try {
                    hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return make.handle(request);
            });
            // Counts the requests so far, so the wait below detects exactly the retry's arrival.
            int sent = backend.requests(MAKE).size();
            confirm.findViewById(R.id.has_camera_use).performClick();
            waitUntil(() -> backend.requests(MAKE).size() > sent);
            // Sixty simulated seconds pass at once while the server still holds the request, and
            // the timeout toast must follow.
            clock.advanceTimeBy(60, TimeUnit.SECONDS);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(confirm.getString(R.string.cartoon_timeout_tips), ShadowToast.getTextOfLatestToast());
        } finally {
            // Releases the held server thread first, then restores the handler and the real
            // scheduler, whatever the outcome.
            hold.countDown();
            backend.route(MAKE, make);
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void recentFaceIsMadeStraightFromThePicker() throws Exception {
        // Puts one face in the recent-faces directory before the picker opens, so the recent row
        // is shown.
        File face = new File(StorageUtil.getOrCreateFilesDir(RuntimeEnvironment.getApplication(), "videoFace"), "camera_1.jpg");
        writeImage(face, Bitmap.CompressFormat.JPEG);
        CartoonSelectActivity select = openPicker(style("sketch", true));

        RecyclerView recent = select.findViewById(R.id.cartoon_recent_recycler);
        assertEquals(View.VISIBLE, select.findViewById(R.id.cartoon_recent_face_layout).getVisibility());
        layout(recent);
        // Tapping a recent face goes straight to the wait screen without passing through the
        // confirm screen.
        recent.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent wait = nextStarted(select);
        assertEquals(CartoonWaitActivity.class.getName(), wait.getComponent().getClassName());
        // A VIP style's result carries the flag on to the paywall.
        assertTrue(((CartoonResult) wait.getSerializableExtra("result")).isVip);
    }

    @Test
    public void managedRecentFacesAreDeletedNotMade() throws Exception {
        File dir = new File(StorageUtil.getOrCreateFilesDir(RuntimeEnvironment.getApplication(), "videoFace"));
        // Two faces, so after one deletion the test can check that exactly one remains.
        writeImage(new File(dir, "camera_1.jpg"), Bitmap.CompressFormat.JPEG);
        writeImage(new File(dir, "album_2.jpg"), Bitmap.CompressFormat.JPEG);
        CartoonSelectActivity select = openPicker(style("comic", false));
        TextView manager = select.findViewById(R.id.cartoon_face_manager);
        assertEquals(View.VISIBLE, manager.getVisibility());

        manager.performClick();
        // Manage mode is now on, and the button reads done.
        assertEquals(select.getString(R.string.cartoon_done), manager.getText().toString());
        RecyclerView recent = select.findViewById(R.id.cartoon_recent_recycler);
        layout(recent);
        View first = recent.findViewHolderForAdapterPosition(0).itemView;
        // In manage mode, tapping a face must not start making; its delete control removes the
        // file.
        first.performClick();
        first.findViewById(R.id.face_delete).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals(1, dir.list().length);
        assertEquals(select.getString(R.string.cartoon_face_delete_success), ShadowToast.getTextOfLatestToast());
        // With only one face left, the manager button hides.
        assertEquals(View.GONE, manager.getVisibility());
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    // ---- helpers ----

    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist when the caller looks them
        // up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    static void layout(View view) {
        // Gives the view a fixed 1080×1920 area, so a RecyclerView creates holders for the
        // positions that fit.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static CartoonEntity style(String type, boolean vip) {
        CartoonEntity entity = new CartoonEntity();
        entity.cartoonType = type;
        entity.isVip = vip;
        entity.previewName = type;
        return entity;
    }

    /** The picker as the style grid opens it. */
    static CartoonSelectActivity openPicker(CartoonEntity entity) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CartoonListFragment list = new CartoonListFragment();
        AppCompatActivity host = host(list);
        // Starts the picker from the list fragment; the next line builds it from the recorded
        // intent, because Robolectric does not launch it.
        CartoonSelectActivity.startActivity(list, entity);
        return Robolectric.buildActivity(CartoonSelectActivity.class, nextStarted(host)).setup().get();
    }

    static CartoonConfirmActivity confirm(CartoonEntity entity, String albumPath) {
        CartoonSelectActivity select = openPicker(entity);
        // Goes through the picker first, as the app does, then builds the confirm screen from the
        // picker's intent.
        CartoonConfirmActivity.startActivity(select, entity, albumPath);
        return Robolectric.buildActivity(CartoonConfirmActivity.class, nextStarted(select)).setup().get();
    }

    static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        // Each poll consumes the next recorded intent, and the array lets the lambda keep the
        // first non-null one.
        waitUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(started[0].getComponent());
        return started[0];
    }

    static File photo(String name) throws Exception {
        // The nanoTime prefix keeps names unique across tests that share the cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + name);
        writeImage(file, Bitmap.CompressFormat.PNG);
        return file;
    }

    /** A small picture: a light face-coloured disc on a dark background. */
    static void writeImage(File file, Bitmap.CompressFormat format) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(96, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 40, 90));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 170));
        canvas.drawCircle(48, 60, 36, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects only JPEG output; PNG is lossless and ignores it.
            bitmap.compress(format, 90, out);
        }
    }
}
