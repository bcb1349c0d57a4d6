/*
 * Drives the photo face-swap screens under Robolectric against a local BackendServer that one
 * class-wide setup starts. Each test builds activities and fragments, clicks their views, then
 * pumps the paused main looper until replies from other threads arrive. Tests share the static
 * backend, whose recorded requests last() reads and whose queued failures are cleared after each
 * test, plus the ImageEntityCache current entity and the saved-face directory. The face sheet
 * needs the current entity set before showFragment. RecyclerViews must be measured and laid out
 * before getChildAt yields a child to click.
 */
package com.ks.galberio.imageswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ks.galberio.R;
import com.ks.galberio.imageswap.entity.ImageEntity;
import com.ks.galberio.imageswap.ui.ImageAlbumActivity;
import com.ks.galberio.imageswap.ui.ImageConfirmActivity;
import com.ks.galberio.imageswap.ui.ImageResultActivity;
import com.ks.galberio.imageswap.ui.ImageSelectFragment;
import com.ks.galberio.imageswap.ui.WorkListFragment;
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
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import galberio.ImageEntityCache;

/**
 * Photo face swap against the backend stand-in: a saved face or an album photo is compressed,
 * uploaded and swapped into the template; the result page; the user's photo works.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoFaceSwapTest {

    /**
     * Request paths the backend records; tests read the latest request on each path to check the
     * parameters the app sent.
     */
    private static final String MAKE = "/a/picTemplate/makePicFaceChange";
    private static final String WORKS = "/a/user/picWorks";
    private static final String DELETE = "/a/video/delPicFace";
    /**
     * Static, so one server serves every test in the class; it is started in startBackend and
     * stopped in stopBackend.
     */
    private static BackendServer backend;

    /**
     * A plain activity, rebuilt before every test, that hosts the face sheet and the work list;
     * started activities are read back from its shadow.
     */
    private AppCompatActivity host;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
        // Runs after the server stops, so cached credentials do not outlive it.
        clearUploadCredentials();
    }

    /** Drops the upload credentials the app cached, which name this test's server. */
    private static void clearUploadCredentials() throws Exception {
        // Reaches the private field stsCache by reflection, so renaming that field fails here with
        // NoSuchFieldException; the cast below needs the field to hold a Map.
        java.lang.reflect.Field cache = com.ks.base.cloud.CloudUploadManager.class.getDeclaredField("stsCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(com.ks.base.cloud.CloudUploadManager.getInstance())).clear();
    }

    @Before
    public void openHost() {
        // setup() runs create, start and resume, so the host can show fragments and start
        // activities at once.
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void resetBackend() {
        // failNext queues failures, and a queued failure its test did not consume would otherwise
        // answer the next test's request.
        backend.clearFailures();
    }

    @Test
    public void savedFaceIsSwappedIntoTheTemplateAndTheResultOpens() throws Exception {
        // savedFace empties the saved-face directory first, so this face is the sheet's only and
        // first item.
        File face = savedFace("face_saved.jpg");
        // The sheet reads its template from the cache's current entity, so the entity must be set
        // before showFragment.
        ImageEntityCache.getInstance().setCurrentEntity(template(101, "复古港风", false));
        ImageSelectFragment.showFragment(host);
        // Runs the sheet's pending transaction and view creation, which wait on the paused looper.
        idle();
        RecyclerView faces = sheetView(R.id.face_select_recyclerView);
        // Measuring with 0, 0 (UNSPECIFIED) and laying out with fixed bounds makes the
        // RecyclerView bind children; without layout, getChildAt(0) returns null.
        faces.measure(0, 0);
        faces.layout(0, 0, 1000, 300);
        faces.getChildAt(0).performClick();

        // Upload and make run on other threads, so this polls until the result page's intent is
        // recorded.
        Intent result = waitForStart(host, ImageResultActivity.class);
        BackendServer.Request make = last(MAKE);
        assertEquals("101", make.param("templateId"));
        // imageMd5 must equal the MD5 of the saved file as it lies on disk.
        assertEquals(Md5Util.md5File(face), make.param("imageMd5"));
        // param_work holds the work as a JSON string; its videoServerUrl points at the swapped
        // picture on the backend.
        JsonObject work = JsonParser.parseString(result.getStringExtra("param_work")).getAsJsonObject();
        byte[] swapped = fetch(work.get("videoServerUrl").getAsString());
        // 0xFF 0xD8 is the JPEG start-of-image marker; masking with 0xFF turns the signed byte -1
        // into 255 before comparing.
        assertEquals(0xFF, swapped[0] & 0xFF);
        assertEquals(0xD8, swapped[1] & 0xFF);
        // ISO_8859_1 maps every byte to one char, so text inside binary JPEG data can be searched
        // without decoding errors.
        assertTrue(new String(swapped, StandardCharsets.ISO_8859_1).contains("face swap stand-in result, template 101"));

        // The page is built from the exact intent the app started, so its title can only come from
        // param_work.
        ImageResultActivity page = Robolectric.buildActivity(ImageResultActivity.class, result).setup().get();
        TextView title = page.findViewById(R.id.detail_template_title);
        assertEquals("复古港风", title.getText().toString());
    }

    @Test
    public void albumPhotoIsConfirmedUsedAndKeptAsASavedFace() throws Exception {
        // A 64x64 solid-colour JPEG acts as the one album photo.
        File photo = jpeg(new File(host.getCacheDir(), "album_photo.jpg"), 0xFF3366CC);
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers OneImageStore under MediaStore's authority so the album's queries reach it;
        // path is read at query time, so setting it on the next line is early enough.
        Robolectric.setupContentProvider(OneImageStore.class, MediaStore.AUTHORITY);
        OneImageStore.path = photo.getPath();

        ImageAlbumActivity.startActivity(host, template(102, "古风仙侠", false));
        // Under Robolectric startActivity only records the intent; the test builds the album from
        // it.
        Intent albumIntent = shadowOf(host).getNextStartedActivity();
        ImageAlbumActivity album = Robolectric.buildActivity(ImageAlbumActivity.class, albumIntent).setup().get();
        RecyclerView photos = album.findViewById(R.id.media_recycleView);
        // The album loads photos off the main thread, so the adapter starts empty.
        waitUntil(() -> photos.getAdapter().getItemCount() > 0);
        photos.measure(0, 0);
        photos.layout(0, 0, 1000, 2000);
        photos.getChildAt(0).performClick();

        Intent confirmIntent = shadowOf(album).getNextStartedActivity();
        // The album passes the DATA column of the clicked row on as albumPath.
        assertEquals(photo.getPath(), confirmIntent.getStringExtra("albumPath"));
        ImageConfirmActivity confirm = Robolectric.buildActivity(ImageConfirmActivity.class, confirmIntent).setup().get();
        confirm.findViewById(R.id.has_camera_use).performClick();

        waitForStart(confirm, ImageResultActivity.class);
        assertEquals("102", last(MAKE).param("templateId"));
        // Once it has started the result page, the confirm page finishes itself.
        assertTrue(confirm.isFinishing());
        // The used photo must also appear in the saved-face directory; matching by MD5 avoids
        // depending on the copy's file name.
        assertTrue(savedFaceWithMd5(Md5Util.md5File(photo)));
    }

    @Test
    public void cameraCaptureFreezesTheFrameForConfirmAndRetakeResumesThePreview() {
        ImageConfirmActivity.startActivity(host, template(108, "西部牛仔", false));
        ImageConfirmActivity confirm = Robolectric.buildActivity(ImageConfirmActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        com.ks.galberio.imageswap.view.ImageCameraPreView preview = confirm.findViewById(R.id.take_camera_view);
        // Robolectric creates no surface, so surfaceCreated is called by hand; after it,
        // CameraUtils holds a camera whose shadow reports a running preview.
        preview.surfaceCreated(preview.getHolder());
        android.hardware.Camera camera = media.util.CameraUtils.getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        // The app ignores a click within a second of the last one it took.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The tap alone yields no picture; the test then delivers a frame through the preview
        // callback.
        confirm.findViewById(R.id.take_camera_btn).performClick();
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        // A frame buffer in NV21 size: width*height luma bytes plus half as many chroma bytes. For
        // example, a 640x480 preview gives 307200*3/2 = 460800 bytes.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        idle();
        // A captured frame stops the preview and swaps the capture controls for the confirm layout
        // with the retake label.
        assertFalse(shadowOf(camera).isPreviewing());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.has_camera_layout).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.take_camera_operate).getVisibility());
        TextView again = confirm.findViewById(R.id.has_camera_again_take);
        assertEquals(confirm.getString(R.string.image_remake_photo), again.getText().toString());

        // Retake restarts the preview and brings the capture controls back; the camera is looked
        // up afresh from CameraUtils.
        again.performClick();
        assertTrue(shadowOf(media.util.CameraUtils.getCamera()).isPreviewing());
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.take_camera_operate).getVisibility());
    }

    @Test
    public void vipTemplateWithoutAPaidOrderOpensPaymentAndMakesNothing() throws Exception {
        savedFace("face_vip.jpg");
        ImageEntityCache.getInstance().setCurrentEntity(template(103, "校园青春", true));
        ImageSelectFragment sheet = ImageSelectFragment.showFragment(host);
        idle();
        RecyclerView faces = sheetView(R.id.face_select_recyclerView);
        faces.measure(0, 0);
        faces.layout(0, 0, 1000, 300);
        // Counted before the tap so the later check sees exactly one new make request, though
        // earlier tests used the same server.
        int makes = backend.requests(MAKE).size();
        faces.getChildAt(0).performClick();

        // Waits for any fragment whose class lives in com.ks.pay.
        waitUntil(() -> host.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f.getClass().getName().startsWith("com.ks.pay.")));
        // One make request is still sent, yet no activity starts and the sheet stays added.
        assertEquals(makes + 1, backend.requests(MAKE).size());
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(sheet.isAdded());
    }

    @Test
    public void failedSwapRequestShowsTheErrorAndOpensNoResult() throws Exception {
        savedFace("face_fail.jpg");
        ImageEntityCache.getInstance().setCurrentEntity(template(104, "职业写真", false));
        ImageSelectFragment.showFragment(host);
        idle();
        RecyclerView faces = sheetView(R.id.face_select_recyclerView);
        faces.measure(0, 0);
        faces.layout(0, 0, 1000, 300);
        // Queues one 500 reply for the next make request; resetBackend drops it if it is not used.
        backend.failNext(MAKE, 500, "swap engine down");
        faces.getChildAt(0).performClick();

        String expected = host.getString(R.string.image_request_making_fail);
        // The toast shows only after the failed reply arrives from another thread, so this polls
        // rather than asserting at once.
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void failedUploadIsShownOnTheConfirmPage() throws Exception {
        File photo = jpeg(new File(host.getCacheDir(), "upload_fail.jpg"), 0xFF22AA22);
        // Credentials an earlier upload cached would skip the request that fails here.
        clearUploadCredentials();
        // With the credentials request failing, the upload cannot start.
        backend.failNext("/a/base2/sts", 500, "no credentials");
        ImageConfirmActivity confirm = confirmAlbumPhoto(template(105, "童话公主", false), photo);
        confirm.findViewById(R.id.has_camera_use).performClick();

        TextView failText = confirm.findViewById(R.id.face_fail_txt);
        // The confirm page writes the upload-failure text into its fail layout and stays open.
        waitUntil(() -> confirm.getString(R.string.image_upload_fail).equals(failText.getText().toString()));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.face_fail_layout).getVisibility());
        assertNull(shadowOf(confirm).getNextStartedActivity());
    }

    @Test
    public void homeFromAFreshResultClosesTheFlowButKeepsTheMainScreen() {
        // MainActivity is built first so the test can check that home leaves it running while
        // closing the flow.
        com.ks.app.ui.MainActivity main = Robolectric.buildActivity(com.ks.app.ui.MainActivity.class).setup().get();
        // isFinish true marks a freshly made result; with it, work_right_img acts as home, while
        // the works tests, where it is false, use the same view to delete.
        Intent open = new Intent(host, ImageResultActivity.class).putExtra("isFinish", true)
                .putExtra("param_work", "{\"workId\":\"W0\",\"templateName\":\"复古港风\"}");
        ImageResultActivity page = Robolectric.buildActivity(ImageResultActivity.class, open).setup().get();
        page.findViewById(R.id.work_right_img).performClick();

        assertTrue(page.isFinishing());
        // Home finishes the host activity under the result page as well as the page itself.
        assertTrue(host.isFinishing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void myPhotoWorksListTheWorkAndDeletingItRemovesIt() throws Exception {
        // Creates a real work on the server through the album confirm flow.
        String workId = makeWork(106, "赛博朋克");
        WorkListFragment works = new WorkListFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, works).commitNow();
        RecyclerView list = works.getView().findViewById(R.id.work_recyclerview);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // The list loads asynchronously; the work just made must be its first entry.
        assertEquals(workId, firstWorkId(works));
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();

        Intent open = shadowOf(host).getNextStartedActivity();
        // The default of true makes this fail if the list omits the extra as well as if it sends
        // true.
        assertFalse(open.getBooleanExtra("isFinish", true));
        ImageResultActivity page = Robolectric.buildActivity(ImageResultActivity.class, open).setup().get();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        page.findViewById(R.id.work_right_img).performClick();
        // Deleting asks for confirmation first; the dialog's confirm button sends the request.
        confirmLatestDialog();

        waitUntil(page::isFinishing);
        assertEquals(workId, last(DELETE).param("workId"));
        // The list reloads after the delete; firstWorkId returns null once the list is empty,
        // which also ends the wait.
        waitUntil(() -> !workId.equals(firstWorkId(works)));
    }

    @Test
    public void refusedDeleteKeepsTheWorkPageAndSaysSo() throws Exception {
        String workId = makeWork(107, "民国旗袍");
        Intent open = new Intent(host, ImageResultActivity.class);
        // No isFinish extra is set, so the button on this page deletes.
        open.putExtra("param_work", "{\"workId\":\"" + workId + "\",\"templateName\":\"民国旗袍\"}");
        ImageResultActivity page = Robolectric.buildActivity(ImageResultActivity.class, open).setup().get();
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One 404 answers the next delete request.
        backend.failNext(DELETE, 404, "no such work");
        page.findViewById(R.id.work_right_img).performClick();
        confirmLatestDialog();

        String expected = page.getString(R.string.image_delete_fail);
        waitUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
        // A refused delete leaves the page open.
        assertFalse(page.isFinishing());
    }

    /** Runs the album confirm flow once and answers the id of the work the server stored. */
    private String makeWork(int templateId, String name) throws Exception {
        // Naming the file by template id gives each work its own photo file.
        File photo = jpeg(new File(host.getCacheDir(), "work_" + templateId + ".jpg"), 0xFFAA5500);
        ImageConfirmActivity confirm = confirmAlbumPhoto(template(templateId, name, false), photo);
        confirm.findViewById(R.id.has_camera_use).performClick();
        Intent result = waitForStart(confirm, ImageResultActivity.class);
        return JsonParser.parseString(result.getStringExtra("param_work")).getAsJsonObject().get("workId").getAsString();
    }

    /**
     * Opens the confirm page with an album path directly, skipping the album list; the intent is
     * recorded by the host's shadow and built here.
     */
    private ImageConfirmActivity confirmAlbumPhoto(ImageEntity template, File photo) {
        ImageConfirmActivity.startActivity(host, template, photo.getPath());
        return Robolectric.buildActivity(ImageConfirmActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first work id shown, or null when the adapter holds no data.
     */
    private static String firstWorkId(WorkListFragment works) {
        RecyclerView list = works.getView().findViewById(R.id.work_recyclerview);
        com.ks.galberio.imageswap.adapter.ImageWorkAdapter adapter = (com.ks.galberio.imageswap.adapter.ImageWorkAdapter) list.getAdapter();
        return adapter.getData().isEmpty() ? null : adapter.getData().get(0).workId;
    }

    private static void confirmLatestDialog() {
        // Idling first lets the dialog be shown before it is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // tv_confirm comes from the base module's layout, hence the com.ks.base R class.
        dialog.findViewById(com.ks.base.R.id.tv_confirm).performClick();
    }

    /**
     * Finds the face sheet among the host's fragments and looks the view up in it; fails with an
     * AssertionError when no sheet is attached.
     */
    private <T extends View> T sheetView(int id) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ImageSelectFragment) {
                return fragment.getView().findViewById(id);
            }
        }
        throw new AssertionError("no face sheet");
    }

    /**
     * Leaves exactly one saved face: the directory is emptied, treating a null listFiles as empty,
     * and a new JPEG is written under the given name.
     */
    private File savedFace(String name) throws Exception {
        File dir = new File(StorageUtil.getOrCreateFilesDir(host, "videoFace"));
        File[] old = dir.listFiles();
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        return jpeg(new File(dir, name), 0xFFCC8844);
    }

    /**
     * Scans the saved-face directory for a file whose MD5 matches; returns false for an empty or
     * unreadable directory.
     */
    private boolean savedFaceWithMd5(String md5) {
        File[] files = new File(StorageUtil.getOrCreateFilesDir(host, "videoFace")).listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (md5.equals(Md5Util.md5File(file))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes a 64x64 bitmap filled with one ARGB colour as a quality-90 JPEG; callers pass
     * different colours, so their files differ in content and MD5.
     */
    private static File jpeg(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * Builds a template entity by hand; its cover URL points at the local backend, so loading the
     * cover goes to it.
     */
    private static ImageEntity template(int id, String name, boolean vip) {
        ImageEntity entity = new ImageEntity();
        entity.id = id;
        entity.previewName = name;
        entity.isVip = vip;
        entity.previewPic = backend.baseUrl() + "photo/covers/cover.png";
        return entity;
    }

    /**
     * Latest request on a path, or null when the path has none yet.
     */
    private static BackendServer.Request last(String path) {
        java.util.List<BackendServer.Request> requests = backend.requests(path);
        return requests.isEmpty() ? null : requests.get(requests.size() - 1);
    }

    /**
     * Reads the whole body at the URL into memory.
     */
    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * getNextStartedActivity consumes each intent it returns, so intents for other classes are
     * dropped while waiting; the one-element array lets the lambda store the match.
     */
    private static Intent waitForStart(Activity activity, Class<?> target) {
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && target.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    private static void idle() {
        // Runs only the tasks already due, without moving the looper clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, with its clock, until the condition holds; answers come from other threads. */
    private static void waitUntil(BooleanSupplier condition) {
        // Each of 200 rounds moves the looper clock 100 ms and then sleeps 60 ms of real time, so
        // a condition gets at most 20 s of looper time and about 12 s of sleep before the
        // AssertionError.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(60);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not reached");
    }

    /** The device's image store, holding one photo (the platform's MediaStore is not in Robolectric). */
    public static class OneImageStore extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle queryArgs, CancellationSignal signal) {
            // The cursor has exactly the requested columns. Only a query whose SQL limit ends in
            // "offset 0" gets the single row; later pages get an empty cursor, so album paging
            // stops.
            MatrixCursor cursor = new MatrixCursor(projection);
            // QUERY_ARG_SQL_LIMIT is the Bundle key ContentResolver uses for a raw LIMIT clause.
            String limit = queryArgs == null ? null : queryArgs.getString(android.content.ContentResolver.QUERY_ARG_SQL_LIMIT);
            if (limit != null && limit.endsWith("offset 0")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = value(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Gives each requested column a value; other columns whose name starts with "date" get the
         * current time in seconds, and all the rest get null.
         */
        private static Object value(String column) {
            switch (column) {
                case MediaStore.Images.Media._ID:
                    return 1L;
                case MediaStore.Images.Media.DATA:
                    return path;
                case MediaStore.Images.Media.MIME_TYPE:
                    return "image/jpeg";
                case MediaStore.Images.Media.SIZE:
                    // The size is the photo file's real length on disk.
                    return new File(path).length();
                case MediaStore.Images.Media.WIDTH:
                case MediaStore.Images.Media.HEIGHT:
                    return 64;
                case MediaStore.Images.Media.BUCKET_ID:
                    return "1";
                default:
                    return column.startsWith("date") ? System.currentTimeMillis() / 1000 : null;
            }
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The older overload passes no Bundle, so its limit is null and it always returns an
            // empty cursor.
            return query(uri, projection, (Bundle) null, null);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The store is read-only: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
