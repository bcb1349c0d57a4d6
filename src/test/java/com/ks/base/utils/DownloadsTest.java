/*
 * Starts one backend for the whole class and writes a temporary mp4 whose bytes every test
 * compares against. It then fetches that file in three ways: an OkDownload task through
 * DownloadUtils, Glide loading pictures into image views, and Glide's file download callback.
 * startBackend must run before any test, because the tests read the shared static content and url;
 * stopBackend closes the server after the last test. Each test starts work that finishes on other
 * threads, so it polls with waitUntil before asserting.
 */
package com.ks.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static support.Waits.waitUntil;

import android.app.Application;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import org.robolectric.RuntimeEnvironment;

import com.ks.base.R;
import com.ks.base.ui.ContactUsActivity;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.listener.DownloadListener2;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/** Files the server serves, fetched with OkDownload and with Glide. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DownloadsTest {
    /**
     * Shared by all tests in the class; created in startBackend and stopped in stopBackend.
     */
    private static BackendServer backend;
    /**
     * The exact bytes written to disk, kept so the downloads can be compared byte for byte.
     */
    private static byte[] content;
    private static String url;

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer();
        backend.start();
        // nanoTime in the name keeps each run's file distinct inside the shared temp directory;
        // the url built below reaches it by file name under oss/downloads/.
        Path stored = Path.of(System.getProperty("java.io.tmpdir"), "cloud-storage", "downloads", System.nanoTime() + ".mp4");
        Files.createDirectories(stored.getParent());
        // The 20-byte string repeated 200 times gives a 4000-byte body.
        content = "template video bytes".repeat(200).getBytes(StandardCharsets.UTF_8);
        Files.write(stored, content);
        url = backend.baseUrl() + "oss/downloads/" + stored.getFileName();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Test
    public void downloadTaskSavesTheFileUnderTheGivenName() throws Exception {
        // The downloader is initialised here before a task is created, rather than by application
        // start.
        DownloadUtils.initDownloader();
        File dir = new File(app.getFilesDir(), "templates");
        // Carries the end cause from the downloader's callback thread to the test thread; null
        // means the task has not ended yet.
        AtomicReference<EndCause> end = new AtomicReference<>();
        DownloadUtils.createDownloadTask(url, dir.getPath(), "t1.mp4", new DownloadListener2() {
            @Override
            public void taskStart(@NonNull DownloadTask task) {
            }

            @Override
            public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                end.set(cause);
            }
        });
        waitUntil(() -> end.get() != null);

        assertEquals(EndCause.COMPLETED, end.get());
        assertArrayEquals(content, Files.readAllBytes(new File(dir, "t1.mp4").toPath()));
        // Once the task has completed, the same url, directory and name must no longer count as an
        // active download.
        assertFalse(DownloadUtils.isDownloadActive(url, dir.getPath(), "t1.mp4"));
    }

    @Test
    public void loadImageShowsTheServedPictureOrTheBrokenMark() throws Exception {
        Path picture = Path.of(System.getProperty("java.io.tmpdir"), "cloud-storage", "downloads", System.nanoTime() + ".png");
        // A blank 30x20 PNG is enough for Glide to decode a bitmap from the served file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", picture.toFile());
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ImageView shown = new ImageView(activity);
        ImageView broken = new ImageView(activity);
        LinearLayout column = new LinearLayout(activity);
        // Fixed 64x64 sizes matter, because Glide waits for a target view to have a size before it
        // loads.
        column.addView(shown, 64, 64);
        column.addView(broken, 64, 64);
        activity.setContentView(column);

        GlideImageLoader.loadImage(activity, backend.baseUrl() + "oss/downloads/" + picture.getFileName(), shown);
        // The missing file lets the second view show the error picture instead.
        GlideImageLoader.loadImage(activity, backend.baseUrl() + "oss/downloads/missing.png", broken);
        // The picture is shown once the drawable is no longer one of the app's resources.
        waitUntil(() -> shown.getDrawable() instanceof BitmapDrawable
                && shadowOf(shown.getDrawable()).getCreatedFromResId() == -1
                && broken.getDrawable() != null
                && shadowOf(broken.getDrawable()).getCreatedFromResId() == R.mipmap.base_image_broken);
    }

    @Test
    public void glideDownloadFileHandsBackTheCachedFile() throws Exception {
        AtomicReference<File> file = new AtomicReference<>();
        GlideImageLoader.downloadFile(app, url, new GlideImageLoader.FileLoadCallback() {
            @Override
            public void onFailure() {
                // A failure stores a File with an empty path, so the wait ends and the content
                // check below fails instead of timing out.
                file.set(new File(""));
            }

            @Override
            public void onSuccess(@Nullable File result) {
                file.set(result);
            }
        });
        waitUntil(() -> file.get() != null);
        // A null result from onSuccess would leave the reference empty, and the wait would time
        // out before reaching this line.
        assertNotNull(file.get());
        assertArrayEquals(content, Files.readAllBytes(file.get().toPath()));
    }
}
