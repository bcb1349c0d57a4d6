package com.ks.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.ks.videoedit.ui.SelectVideoTemplateActivity;
import com.ks.videoedit.view.CustomGuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.cache.CacheUtil;

/** Picking a local video: the device's MP4s of 3 s and more, a guide once, then the VIP gate. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LocalVideoPickTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store ("20 offset 0" limits as the app pages); only the first page has rows. */
    public static class DeviceMedia extends ContentProvider {
        static Object[][] videos = {};

        @Override
        public Cursor query(Uri uri, String[] projection, Bundle args, CancellationSignal signal) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String limit = args == null ? null : args.getString(ContentResolver.QUERY_ARG_SQL_LIMIT);
            if (limit == null || limit.endsWith("offset 0")) {
                for (Object[] video : videos) {
                    MatrixCursor.RowBuilder row = cursor.newRow();
                    row.add(MediaStore.Video.Media._ID, video[0]).add(MediaStore.Video.Media.DATA, video[1])
                            .add(MediaStore.Video.Media.DURATION, video[2]).add(MediaStore.Video.Media.MIME_TYPE, video[3])
                            .add(MediaStore.Video.Media.SIZE, 1811).add(MediaStore.Video.Media.WIDTH, 720)
                            .add(MediaStore.Video.Media.HEIGHT, 1280).add(MediaStore.Video.Media.ORIENTATION, 0);
                }
            }
            return cursor;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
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

    private String video(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(""), name);
        Files.copy(Paths.get("stubs/backend/data/videoedit/shared.mp4"), file.toPath());
        return file.getPath();
    }

    @Test
    public void onlyLongEnoughMp4sAreOfferedAndPickingOneNeedsVip() throws Exception {
        DeviceMedia.videos = new Object[][]{
                {1L, video("long.mp4"), 10_000L, "video/mp4"},
                {2L, video("short.mp4"), 2_999L, "video/mp4"},
                {3L, video("other.mov"), 10_000L, "video/quicktime"}};
        Robolectric.setupContentProvider(DeviceMedia.class, "media");
        CacheUtil.removeFromDefault("CUSTOM_FIRST_GUIDE");

        SelectVideoTemplateActivity activity = Robolectric.buildActivity(SelectVideoTemplateActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.media_recycleView);
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 && ShadowDialog.getLatestDialog() instanceof CustomGuideDialog);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        TextView content = vip.findViewById(com.ks.base.R.id.tv_content);
        assertEquals(app.getString(R.string.custom_need_to_be_highvip), content.getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
