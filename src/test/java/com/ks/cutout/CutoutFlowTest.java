/*
 * One backend serves the whole class. Before each test the upload-credential singleton is cleared,
 * storage and camera permissions are granted and the downloader is initialised; after each test
 * queued server failures are cleared and downloaded templates deleted. Helpers fetch a template
 * entity by paging the list view model, download its zip through TemplateDownloadViewModel, write
 * solid-colour JPEG photos and follow screen changes through the intents the shadow activity
 * records. The tests walk the select, confirm and render screens built from those intents, then
 * check the requests the backend recorded, the files written under the cutout and template
 * directories, and the messages shown on failure.
 */
package com.ks.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ks.base.cloud.CloudUploadManager;
import com.ks.base.utils.DownloadUtils;
import com.ks.cutout.entity.DakaCamCutEntity;
import com.ks.cutout.ui.DakaCamCutConfirmActivity;
import com.ks.cutout.ui.DakaCamCutRenderImageActivity;
import com.ks.cutout.ui.DakaCamCutSelectActivity;
import com.ks.cutout.viewmodel.CutoutTemplateViewModel;
import com.ks.cutout.viewmodel.TemplateDownloadViewModel;
import com.syridor.common.Md5Util;
import com.syridor.common.StorageUtil;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.camera.CameraHolder;
import backend.BackendServer;
import cutout.TemplateFiles;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Cutout making: templates from the server, their zips downloaded and unpacked, a photo taken or
 * picked, uploaded and cut out, then composed over the template with recommendations to switch to.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CutoutFlowTest {
    /**
     * Endpoint paths used both to reroute or fail server answers and to read the requests the
     * backend recorded.
     */
    private static final String LIST = "/a/cutoutTemplate/list";
    private static final String SEGMENT = "/a/cutoutTemplate/segment";
    private static final String STS = "/a/base2/sts";
    private static BackendServer backend;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        // Credentials are cleared after the class as well, so later test classes don't inherit
        // them.
        forgetUploadCredentials();
    }

    /** Upload credentials are kept per app run; each test starts without them. */
    private static void forgetUploadCredentials() throws Exception {
        // Reflection sets the private static instance field to null, dropping the cached manager
        // and the credentials it holds.
        Field instance = CloudUploadManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Before
    public void grantStorage() throws Exception {
        forgetUploadCredentials();
        // Storage and camera are granted up front, so no screen stops on a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // as the app's start does (AppApplication)
        DownloadUtils.initDownloader();
    }

    @After
    public void reset() {
        // Failures queued by failNext but never consumed would otherwise hit the next test.
        backend.clearFailures();
        // Removes unpacked templates, so each test downloads afresh.
        TemplateFiles.clearAllTemplates();
    }

    @Test
    public void templatePagesEndAtTheLastPageAndEncryptedZipUnpacks() {
        CutoutTemplateViewModel pages = new CutoutTemplateViewModel();
        // Channel 11, page 1 holds two templates and leaves lastPageLiveData unset.
        pages.loadPage(11, 1);
        waitUntil(() -> pages.templateList.getValue() != null);
        assertEquals(2, pages.templateList.getValue().size());
        assertNull(pages.lastPageLiveData.getValue());
        pages.loadPage(11, 2);
        // Loading page 2 marks the last page.
        waitUntil(() -> Boolean.TRUE.equals(pages.lastPageLiveData.getValue()));
        // The first template in the list after page 2 is id 103, which is flagged as encrypted.
        DakaCamCutEntity city = pages.templateList.getValue().get(0);
        assertEquals(103, city.id);
        assertTrue(city.encryption);
        List<BackendServer.Request> lists = backend.requests(LIST);
        // The latest list request must have asked for pageNo 2.
        assertEquals("2", lists.get(lists.size() - 1).param("pageNo"));

        // Downloading the encrypted zip must unpack it into result/ with config.json and back.png.
        download(city);
        assertTrue(new File(templateDir(103), "result/config.json").isFile());
        assertTrue(new File(templateDir(103), "result/back.png").isFile());
        // clearAllTemplates reports success and removes the template's directory.
        assertTrue(TemplateFiles.clearAllTemplates());
        assertFalse(new File(templateDir(103)).exists());
    }

    @Test
    public void channelPagesLoadingTogetherBothGetTheirTemplates() {
        // the tab pager keeps several channel pages alive; each loads its first page at once
        CutoutTemplateViewModel travel = new CutoutTemplateViewModel();
        CutoutTemplateViewModel festival = new CutoutTemplateViewModel();
        travel.loadPage(11, 1);
        // The two models load different channels at the same time, so answers must not cross
        // between them.
        festival.loadPage(12, 1);
        waitUntil(() -> travel.templateList.getValue() != null && festival.templateList.getValue() != null);
        assertEquals(2, travel.templateList.getValue().size());
        // 201 is the festival channel's first template, showing that model did not receive
        // travel's list.
        assertEquals(201, festival.templateList.getValue().get(0).id);
    }

    @Test
    public void recentPhotoIsCutOutAndComposedWithARecommendedTemplate() throws Exception {
        DakaCamCutEntity beach = template(11, 101);
        download(beach);
        // The photo placed in the recent folder is what the recent strip shows; its md5 keys both
        // the segment request and the locally cached cutout file.
        File recent = photo(new File(StorageUtil.getOrCreateFilesDir(app, "recent"), "camera_recent.jpg"), Color.RED);
        String md5 = Md5Util.md5File(recent);

        DakaCamCutSelectActivity select = Robolectric.buildActivity(DakaCamCutSelectActivity.class, templateIntent(beach)).setup().get();
        RecyclerView strip = select.findViewById(R.id.image_recent_recycler);
        waitUntil(() -> strip.findViewHolderForAdapterPosition(0) != null);
        // Tapping the recent photo uploads it and asks the server to cut it out for this template.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The select screen must finish once the render screen is started.
        Intent render = waitForStart(select, DakaCamCutRenderImageActivity.class);
        assertTrue(select.isFinishing());
        BackendServer.Request segment = backend.requests(SEGMENT).get(0);
        // The segment request carries the photo's md5 and the template id 101.
        assertEquals(md5, segment.param("imageMd5"));
        assertEquals("101", segment.param("templateId"));
        // cutout_url points at the segment_ file the backend serves.
        assertTrue(render.getStringExtra("cutout_url").startsWith(backend.baseUrl() + "cutout/files/segment_"));
        // The cutout is also stored locally under the name md5 + "_1".
        assertTrue(new File(StorageUtil.getOrCreateFilesDir(app, "cutout"), md5 + "_1").isFile());

        DakaCamCutRenderImageActivity screen = Robolectric.buildActivity(DakaCamCutRenderImageActivity.class, render).setup().get();
        RecyclerView more = screen.findViewById(R.id.render_more_recycler);
        // The render screen lists two recommended templates to switch to.
        waitUntil(() -> more.getAdapter().getItemCount() == 2);
        assertNull(ShadowToast.getLatestToast());
        waitUntil(() -> more.findViewHolderForAdapterPosition(1) != null);
        // Tapping the second recommendation must download template 103, so its fore.png appears,
        // and then mark that item as selected, with no error toast.
        more.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitUntil(() -> new File(templateDir(103), "result/fore.png").isFile());
        waitUntil(() -> more.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.recommend_select).getVisibility() == View.VISIBLE);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void cameraTileOpensTheFrontCameraAndRetakeRestartsThePreview() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // Camera 0 uses a default info and camera 1 faces front; the test expects id 1 to be the
        // one opened.
        ShadowCamera.addCameraInfo(1, front);
        DakaCamCutEntity beach = template(11, 101);
        DakaCamCutSelectActivity select = Robolectric.buildActivity(DakaCamCutSelectActivity.class, templateIntent(beach)).setup().get();
        RecyclerView grid = select.findViewById(R.id.image_album_recycler);
        // no photos in the media store: the grid holds only the camera tile
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 1 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent confirmIntent = waitForStart(select, DakaCamCutConfirmActivity.class);
        // The camera tile starts the confirm screen with an empty albumPath, since there is no
        // picked photo.
        assertEquals("", confirmIntent.getStringExtra("albumPath"));

        DakaCamCutConfirmActivity confirm = Robolectric.buildActivity(DakaCamCutConfirmActivity.class, confirmIntent).setup().get();
        SurfaceView preview = confirm.findViewById(R.id.take_camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // The shadow surface holder does not create a surface by itself, so surfaceCreated is
        // called on each registered callback; after this the front camera must be open and
        // previewing.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Camera camera = CameraHolder.getCamera();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera).isPreviewing());
        confirm.findViewById(R.id.take_camera_btn).performClick();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The take button is followed by a preview frame delivered by hand, sized width*height*3/2
        // bytes as for a 4:2:0 YUV frame; a 640x480 preview, for example, gives 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        waitUntil(() -> confirm.findViewById(R.id.has_camera_layout).getVisibility() == View.VISIBLE);
        // After capture the preview stops and the result layout with the retake button appears.
        assertFalse(shadowOf(camera).isPreviewing());
        TextView again = confirm.findViewById(R.id.has_camera_again_take);
        assertEquals(confirm.getString(R.string.cut_remake_photo), again.getText().toString());

        // Retaking must restart the preview on the camera held by CameraHolder, show the preview
        // view again and hide the result layout.
        again.performClick();
        assertTrue(shadowOf(CameraHolder.getCamera()).isPreviewing());
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.has_camera_layout).getVisibility());
    }

    @Test
    public void albumPhotoAlreadyCutOutSkipsTheUpload() throws Exception {
        DakaCamCutEntity city = template(11, 103);
        File album = photo(new File(app.getCacheDir(), "album_cached.jpg"), Color.BLUE);
        String md5 = Md5Util.md5File(album);
        // A green image named md5 + "_2" is placed in the cutout folder beforehand; the flow must
        // hand on that file's path instead of uploading.
        File cached = photo(new File(StorageUtil.getOrCreateFilesDir(app, "cutout"), md5 + "_2"), Color.GREEN);
        // The backend is shared across tests, so the segment count is taken before the action and
        // compared afterwards.
        int segments = backend.requests(SEGMENT).size();

        DakaCamCutConfirmActivity confirm = confirmAlbum(city, album);
        confirm.findViewById(R.id.has_camera_use).performClick();
        Intent render = waitForStart(confirm, DakaCamCutRenderImageActivity.class);
        assertEquals(cached.getAbsolutePath(), render.getStringExtra("cutout_url"));
        assertEquals(segments, backend.requests(SEGMENT).size());
    }

    @Test
    public void cutoutRefusalShowsTheServerMessage() throws Exception {
        DakaCamCutEntity beach = template(11, 101);
        DakaCamCutConfirmActivity confirm = confirmAlbum(beach, photo(new File(app.getCacheDir(), "album_refused.jpg"), Color.YELLOW));
        // The failure is queued after the confirm screen is built, so the 402 answers the segment
        // request made by the click.
        backend.failNext(SEGMENT, 402, "not enough points");
        confirm.findViewById(R.id.has_camera_use).performClick();
        TextView reason = confirm.findViewById(R.id.face_fail_txt);
        // The server's message must appear as the failure reason on the confirm screen, and no
        // next screen may start.
        waitUntil(() -> "not enough points".contentEquals(reason.getText()));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.face_fail_layout).getVisibility());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void uploadFailureShowsTheReason() throws Exception {
        DakaCamCutEntity beach = template(11, 101);
        DakaCamCutConfirmActivity confirm = confirmAlbum(beach, photo(new File(app.getCacheDir(), "album_upload.jpg"), Color.CYAN));
        // The STS request is made to fail, so the upload stops before any segment request.
        backend.failNext(STS, 500, "sts down", 5);
        confirm.findViewById(R.id.has_camera_use).performClick();
        TextView reason = confirm.findViewById(R.id.face_fail_txt);
        // Only the prefix is checked: cut_upload_fail_reason formatted with "(", as far as the
        // text has been filled in.
        waitUntil(() -> reason.getText().toString().startsWith(confirm.getString(R.string.cut_upload_fail_reason, "(")));
        // No segment request may carry this photo's md5.
        assertTrue(backend.requests(SEGMENT).stream().noneMatch(r -> r.param("imageMd5").equals(Md5Util.md5File(new File(app.getCacheDir(), "album_upload.jpg")))));
    }

    @Test
    public void retryAfterAFailedUploadStillTimesOut() throws Exception {
        DakaCamCutEntity beach = template(11, 101);
        DakaCamCutConfirmActivity confirm = confirmAlbum(beach, photo(new File(app.getCacheDir(), "album_again.jpg"), Color.MAGENTA));
        // The first attempt fails once, showing the failure layout from which the test retries.
        backend.failNext(STS, 500, "sts down");
        confirm.findViewById(R.id.has_camera_use).performClick();
        waitUntil(() -> confirm.findViewById(R.id.face_fail_layout).getVisibility() == View.VISIBLE);

        TestScheduler clock = new TestScheduler();
        // The test scheduler replaces the computation scheduler before the retry click, so the
        // retry's timer runs on it and 15 seconds can pass at once.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        // Kept so the original STS answer can be both delegated to and restored.
        BackendServer.Handler sts = backend.handler(STS);
        CountDownLatch hold = new CountDownLatch(1);
        try {
            // The latch holds the STS answer for up to 20 seconds, so the request is still pending
            // when the clock is advanced.
            backend.route(STS, request -> {
                try {
                    hold.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sts.handle(request);
            });
            // The count taken before the click lets the wait detect the retry's new STS request.
            int sent = backend.requests(STS).size();
            confirm.findViewById(R.id.has_camera_use).performClick();
            waitUntil(() -> backend.requests(STS).size() > sent);
            clock.advanceTimeBy(15, TimeUnit.SECONDS);
            // Runs the main-thread work queued when the timer fired, so the timeout toast is shown
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(confirm.getString(R.string.cut_timeout_tips), ShadowToast.getTextOfLatestToast());
        } finally {
            // Releases the held request and restores the route and the scheduler, so later tests
            // are not affected even if an assertion failed.
            hold.countDown();
            backend.route(STS, sts);
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
    }

    @Test
    public void templateWithAWrongMd5IsDeletedAndReported() {
        BackendServer.Handler list = backend.handler(LIST);
        backend.route(LIST, request -> {
            // Wraps the normal list answer and overwrites every template's md5 with a fixed value
            // that the downloaded zip's md5 will not match.
            JsonObject page = (JsonObject) list.handle(request);
            page.getAsJsonArray("list").forEach(t -> t.getAsJsonObject().addProperty("md5", "0123456789abcdef0123456789abcdef"));
            return page;
        });
        DakaCamCutEntity city;
        try {
            city = template(11, 103);
        } finally {
            // Restored in finally, so only the lookup of this entity sees the altered md5.
            backend.route(LIST, list);
        }
        TemplateDownloadViewModel downloads = new TemplateDownloadViewModel();
        downloads.startDownload(city);
        // After status 2, neither the downloaded zip nor an unpacked result folder may remain.
        waitUntil(() -> Integer.valueOf(2).equals(downloads.statusLiveData.getValue()));
        assertFalse(new File(templateDir(103), "download.zip").exists());
        assertFalse(new File(templateDir(103), "result").exists());
    }

    private DakaCamCutConfirmActivity confirmAlbum(DakaCamCutEntity entity, File album) {
        DakaCamCutSelectActivity select = Robolectric.buildActivity(DakaCamCutSelectActivity.class, templateIntent(entity)).setup().get();
        // startActivity records its intent on the select screen; the confirm screen built from
        // that intent receives the template and the album path.
        DakaCamCutConfirmActivity.startActivity(select, entity, album.getPath());
        Intent intent = shadowOf(select).getNextStartedActivity();
        return Robolectric.buildActivity(DakaCamCutConfirmActivity.class, intent).setup().get();
    }

    private static DakaCamCutEntity template(int channelId, int id) {
        CutoutTemplateViewModel pages = new CutoutTemplateViewModel();
        // Searches page 1, then page 2, of the channel for the template id.
        for (int page = 1; page <= 2; page++) {
            // Clearing the list before each load makes the wait below see the new page rather than
            // the previous one.
            pages.templateList.setValue(null);
            pages.loadPage(channelId, page == 1 ? 1 : 2);
            waitUntil(() -> pages.templateList.getValue() != null);
            for (DakaCamCutEntity entity : pages.templateList.getValue()) {
                if (entity.id == id) {
                    // as the template grid hands it on
                    entity.setChannel(channelId);
                    // The page the entity came from is copied from the model, as for entities
                    // taken from the grid.
                    entity.pageNo = pages.getCurrentPage();
                    return entity;
                }
            }
        }
        // No template with that id on either page.
        throw new AssertionError("no template " + id);
    }

    private static void download(DakaCamCutEntity entity) {
        TemplateDownloadViewModel downloads = new TemplateDownloadViewModel();
        downloads.startDownload(entity);
        // Blocks until statusLiveData holds 4; callers then expect the unpacked files to be in
        // place.
        waitUntil(() -> Integer.valueOf(4).equals(downloads.statusLiveData.getValue()));
    }

    private String templateDir(int id) {
        // Templates are unpacked into the external template directory under a folder named by id.
        return StorageUtil.getOrCreateExternalDir(app, "template") + File.separator + id;
    }

    private Intent templateIntent(DakaCamCutEntity entity) {
        return new Intent(app, DakaCamCutSelectActivity.class).putExtra("TemplateEntity", entity);
    }

    /**
     * Writes a solid 120x160 JPEG at quality 90; each test uses a different colour, so photos have
     * different md5s and cached cutouts from one test don't match another.
     */
    private static File photo(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static Intent waitForStart(Activity from, Class<?> screen) {
        Intent[] started = new Intent[1];
        // Each check consumes one started intent and discards those aimed at other screens, until
        // one targets the given class.
        waitUntil(() -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }
}
