/*
 * Robolectric tests of picking local media: an album grid of photos used as the face for a custom
 * video, and a grid of device videos used for a new template. DeviceMedia answers the app's
 * MediaStore queries. Each test fills DeviceMedia's static rows, registers it under the "media"
 * authority, launches the screen and waits for the grid to fill. The file helper copies one stub
 * MP4 into the app's external files directory under any name, so the same bytes serve as both
 * video and photo. Taps on grid rows then show which activity or dialog follows.
 */
package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.ks.videoedit.entity.CustomTaskEntity;
import com.ks.videoedit.ui.DakaCamCustomAlbumActivity;
import com.ks.videoedit.ui.DakaCamCustomConfirmActivity;
import com.ks.videoedit.ui.SelectVideoTemplateActivity;
import com.ks.videoedit.view.CustomGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.cache.CacheUtil;

/** Local media: the device's MP4s of 3 s and more behind the VIP gate, and its photos for a face. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalVideoPickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store ("20 offset 0" limits as the app pages); only the first page has rows. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Rows are built for each query from whatever the test last assigned here. A video row is
         * {id, path, duration in milliseconds, MIME type}, and an image entry is just a path.
         */
        static Object[][] videos = {};
        static String[] images = {};

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // The app pages with a SQL limit of the form "20 offset 0". Any limit not ending in
            // "offset 0" is a later page and gets an empty cursor, so paging stops after one page.
            // A null Bundle means no limit, and all rows are returned.
            String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
            if (limit != null && !limit.endsWith("offset 0")) {
                return cursor;
            }
            // The URI path chooses the table: a path containing "images" returns only image rows,
            // and any other path returns only video rows.
            boolean image = uri.getPath().contains("images");
            for (Object[] video : image ? new Object[0][] : videos) {
                // Size 1811, 720 by 1280 and orientation 0 are the same for every video; only id,
                // path, duration and MIME type vary.
                cursor.newRow().add(MediaStore.Video.Media._ID, video[0]).add(MediaStore.Video.Media.DATA, video[1])
                        .add(MediaStore.Video.Media.DURATION, video[2]).add(MediaStore.Video.Media.MIME_TYPE, video[3])
                        .add(MediaStore.Video.Media.SIZE, 1811).add(MediaStore.Video.Media.WIDTH, 720)
                        .add(MediaStore.Video.Media.HEIGHT, 1280).add(MediaStore.Video.Media.ORIENTATION, 0);
            }
            for (String path : image ? images : new String[0]) {
                // An image's id is its path's hash code and its size is the real file length, so
                // the reported size matches what is on disk.
                cursor.newRow().add(MediaStore.Images.Media._ID, path.hashCode()).add(MediaStore.Images.Media.DATA, path)
                        .add(MediaStore.Images.Media.SIZE, new File(path).length()).add(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                        .add(MediaStore.Images.Media.WIDTH, 90).add(MediaStore.Images.Media.HEIGHT, 120);
            }
            return cursor;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The selection-based query ignores selection, arguments and sort, and answers as if
            // no limit were given.
            return query(uri, projection, (Bundle) null, null);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Files.copy refuses to overwrite, so each name can be copied into the directory only once.
     * The bytes are always the stub MP4, whatever the extension.
     */
    private String file(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(""), name);
        Files.copy(Paths.get("stubs/backend/data/videoedit/shared.mp4"), file.toPath());
        return file.getPath();
    }

    @Test
    public void albumPhotosOpenTheConfirmScreenWithThePickedPhoto() throws Exception {
        String photo = file("face.jpg");
        // The provider reports this photo row as image/jpeg, although the file holds the MP4
        // bytes.
        DeviceMedia.images = new String[]{photo};
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // Granting storage up front lets the album query media without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomTaskEntity template = new CustomTaskEntity();
        // Id 7 is checked on the started intent, to show that the template passes through
        // unchanged.
        template.userTemplateId = 7;
        Intent intent = new Intent(app, DakaCamCustomAlbumActivity.class).putExtra("param_template", template);
        DakaCamCustomAlbumActivity album = Robolectric.buildActivity(DakaCamCustomAlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.image_album_recycler);
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 1);

        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Tapping the only photo starts the confirm screen with the photo path under "albumPath".
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(DakaCamCustomConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getStringExtra("albumPath"));
        assertEquals(7, ((CustomTaskEntity) next.getSerializableExtra("param_template")).userTemplateId);
    }

    @Test
    public void deniedStorageLeavesTheAlbumEmptyWithoutCrashing() {
        // No permission is granted here, so the album first shows a dialog whose confirm button
        // leads to the permission request.
        Intent intent = new Intent(app, DakaCamCustomAlbumActivity.class).putExtra("param_template", new CustomTaskEntity());
        DakaCamCustomAlbumActivity album = Robolectric.buildActivity(DakaCamCustomAlbumActivity.class, intent).setup().get();
        ShadowDialog.getLatestDialog().findViewById(com.ks.base.R.id.tv_confirm).performClick();
        waitUntil(() -> shadowOf(album).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(album).getLastRequestedPermission();
        // The shadow only records the request, so the result is delivered by hand as a denial.
        album.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // Clears anything started so far, so the final null check covers only the tap below.
        shadowOf(album).clearNextStartedActivities();
        RecyclerView grid = album.findViewById(R.id.image_album_recycler);
        // Even after the denial the grid holds one entry, and tapping it starts nothing.
        waitUntil(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 1);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertNull(shadowOf(album).getNextStartedActivity());
    }

    @Test
    public void onlyLongEnoughMp4sAreOfferedAndPickingOneNeedsVip() throws Exception {
        // Three candidates: the 10,000 ms MP4 is kept, the 2,999 ms MP4 falls below 3 s, and the
        // QuickTime file is not an MP4, so the grid shows one row.
        DeviceMedia.videos = new Object[][]{
                {1L, file("long.mp4"), 10_000L, "video/mp4"},
                {2L, file("short.mp4"), 2_999L, "video/mp4"},
                {3L, file("other.mov"), 10_000L, "video/quicktime"}};
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        // Removing this cache key makes the screen show its first-use guide dialog on launch.
        CacheUtil.removeFromDefault("CUSTOM_FIRST_GUIDE");

        SelectVideoTemplateActivity activity = Robolectric.buildActivity(SelectVideoTemplateActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.media_recycleView);
        // Waits for both the grid rows and the guide dialog, since both arrive after setup.
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 && ShadowDialog.getLatestDialog() instanceof CustomGuideDialog);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        // Tapping the video opens a dialog asking for a higher VIP level, and no activity starts.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        TextView content = vip.findViewById(com.ks.base.R.id.tv_content);
        assertEquals(app.getString(R.string.custom_need_to_be_highvip), content.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
